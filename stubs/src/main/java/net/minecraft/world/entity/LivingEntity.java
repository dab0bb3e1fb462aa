// Part of the stand-in host: a plain replacement for Minecraft's LivingEntity, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * An entity with health, attributes, effects, equipment and a body that walks: damage goes
 * through Forge's attack, hurt and damage events, death through the death and drops events.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] handItems = new ItemStack[2];
    private final ItemStack[] armorItems = new ItemStack[4];
    private float health;
    private float absorption;
    private float speed;
    private float lastHurt;
    private float maxUpStep = 0.6F;

    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    /** hurtTime, hurtDuration */
    public int f_20916_;
    public int f_20917_;
    /** deathTime */
    public int f_20919_;
    /** swinging, swingingArm, swingTime */
    public boolean f_20911_;
    public InteractionHand f_20912_;
    public int f_20913_;
    /** dead */
    protected boolean f_20890_;
    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    /** xxa, yya, zza: wanted strafe, vertical and forward movement */
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    /** jumping */
    protected boolean f_20899_;
    /** lerpSteps: ticks left for a client's copy to reach where lerpTo sent it */
    protected int f_20903_;
    /** lerpHeadSteps: the head turns at once in the stand-in, kept for callers */
    protected int f_20934_;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private float lerpYRot;
    private float lerpXRot;
    /** lastHurtByPlayer, lastHurtByPlayerTime */
    @Nullable
    protected Player f_20888_;
    protected int f_20889_;
    /** noActionTime */
    protected int f_20891_;

    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private java.util.Collection<ItemEntity> capturedDrops;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        java.util.Arrays.fill(this.handItems, ItemStack.f_41583_);
        java.util.Arrays.fill(this.armorItems, ItemStack.f_41583_);
        this.m_21153_(this.m_21233_());
        this.m_146922_(this.f_19796_.m_188501_() * 360.0F);
        this.f_20885_ = this.m_146908_();
        this.f_20883_ = this.m_146908_();
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() {
    }

    // ---- attributes ----

    /** getAttributes */
    public AttributeMap m_21204_() {
        return this.attributes;
    }

    /** getAttribute */
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return this.attributes.m_22146_(attribute);
    }

    @Nullable
    public AttributeInstance getAttribute(Attribute attribute) {
        return this.m_21051_(attribute);
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        return this.attributes.m_22181_(attribute);
    }

    /** getAttributeBaseValue */
    public double m_21172_(Attribute attribute) {
        return this.attributes.m_22185_(attribute);
    }

    /** getArmorValue */
    public int m_21230_() {
        return this.attributes.m_22171_(Attributes.f_22284_) ? (int) Math.floor(this.m_21133_(Attributes.f_22284_)) : 0;
    }

    // ---- health ----

    /** getHealth */
    public float m_21223_() {
        return this.health;
    }

    public float getHealth() {
        return this.m_21223_();
    }

    /** setHealth: kept between 0 and the maximum */
    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.m_21233_()));
    }

    public void setHealth(float health) {
        this.m_21153_(health);
    }

    /** getMaxHealth */
    public final float m_21233_() {
        return (float) this.m_21133_(Attributes.f_22276_);
    }

    /** heal */
    public void m_5634_(float amount) {
        // No LivingHealEvent is posted here, unlike Forge, where that event may change the amount
        // or cancel the heal.
        float current = this.m_21223_();
        if (current > 0.0F) {
            this.m_21153_(current + amount);
        }
    }

    /** isDeadOrDying */
    public boolean m_21224_() {
        return this.m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !this.m_213877_() && this.m_21223_() > 0.0F;
    }

    /** Forge: revive, back in the level with health */
    @Override
    public void revive() {
        super.revive();
        this.f_20890_ = false;
        this.f_20919_ = 0;
        if (this.m_21223_() <= 0.0F) {
            this.m_21153_(this.m_21233_());
        }
        if (this.m_20089_() == Pose.DYING) {
            this.m_20124_(Pose.STANDING);
        }
    }

    /** getAbsorptionAmount */
    public float m_6103_() {
        return this.absorption;
    }

    /** setAbsorptionAmount */
    public void m_7911_(float amount) {
        this.absorption = Math.max(0.0F, amount);
    }

    // ---- effects ----

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() {
        return this.activeEffects.values();
    }

    /** getActiveEffectsMap */
    public Map<MobEffect, MobEffectInstance> m_21221_() {
        return this.activeEffects;
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return this.activeEffects.containsKey(effect);
    }

    public boolean hasEffect(MobEffect effect) {
        return this.m_21023_(effect);
    }

    /** getEffect */
    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return this.activeEffects.get(effect);
    }

    /** canBeAffected */
    public boolean m_7301_(MobEffectInstance instance) {
        // Always true in this stub, unlike the game, which refuses regeneration and poison on
        // undead mobs and lets Forge's applicable-effect event decide.
        return true;
    }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance instance) {
        return this.m_147207_(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance) {
        return this.m_7292_(instance);
    }

    /**
     * addEffect(instance, source): a new effect is added; an existing one is replaced when the
     * new one is stronger, or as strong and longer.
     */
    public boolean m_147207_(MobEffectInstance instance, @Nullable Entity source) {
        if (!this.m_7301_(instance)) {
            return false;
        }
        MobEffectInstance old = this.activeEffects.get(instance.m_19544_());
        if (old == null) {
            this.activeEffects.put(instance.m_19544_(), instance);
            return true;
        }
        // The game merges through the instance's update and keeps a weaker but longer effect
        // hidden to come back later. This stub only swaps in the whole new instance or keeps the
        // old one, and runs no effect-added hooks or Forge effect events.
        if (instance.m_19564_() > old.m_19564_()
                || instance.m_19564_() == old.m_19564_() && instance.m_19557_() > old.m_19557_()) {
            this.activeEffects.put(instance.m_19544_(), instance);
            return true;
        }
        return false;
    }

    /** forceAddEffect */
    public void m_147215_(MobEffectInstance instance, @Nullable Entity source) {
        this.activeEffects.put(instance.m_19544_(), instance);
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        return this.activeEffects.remove(effect) != null;
    }

    public boolean removeEffect(MobEffect effect) {
        return this.m_21195_(effect);
    }

    /** removeAllEffects */
    public boolean m_21219_() {
        boolean any = !this.activeEffects.isEmpty();
        this.activeEffects.clear();
        return any;
    }

    /** tickEffects: each effect counts down and is dropped when it runs out */
    protected void m_21217_() {
        for (MobEffectInstance instance : new ArrayList<>(this.activeEffects.values())) {
            if (!instance.m_19552_(this, () -> {
            })) {
                this.activeEffects.remove(instance.m_19544_());
            }
        }
    }

    // ---- equipment ----

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? this.handItems[slot.m_20749_()] : this.armorItems[slot.m_20749_()];
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) {
            this.handItems[slot.m_20749_()] = stack;
        } else {
            this.armorItems[slot.m_20749_()] = stack;
        }
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return this.m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        this.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return this.m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return this.m_6844_(EquipmentSlot.OFFHAND);
    }

    /** getArmorSlots */
    public Iterable<ItemStack> m_6168_() {
        return List.of(this.armorItems);
    }

    /** isFallFlying */
    public boolean m_21255_() {
        // Always false in this stub, unlike the game, which reads the entity's gliding flag.
        return false;
    }

    /** canBreatheUnderwater */
    public boolean m_6040_() {
        return false;
    }

    public boolean canBreatheUnderwater() {
        return this.m_6040_();
    }

    /** isBaby */
    public boolean m_6162_() {
        return false;
    }

    /** getMainArm */
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /** swing */
    public void m_6674_(InteractionHand hand) {
        if (!this.f_20911_ || this.f_20913_ >= 3 || this.f_20913_ < 0) {
            this.f_20913_ = -1;
            this.f_20911_ = true;
            this.f_20912_ = hand;
        }
    }

    /** updateSwingTime: a swing lasts six ticks */
    protected void m_21203_() {
        if (this.f_20911_) {
            this.f_20913_++;
            if (this.f_20913_ >= 6) {
                this.f_20913_ = 0;
                this.f_20911_ = false;
            }
        } else {
            this.f_20913_ = 0;
        }
    }

    // ---- combat ----

    /** getLastHurtByMob */
    @Nullable
    public LivingEntity m_21188_() {
        return this.lastHurtByMob;
    }

    /** setLastHurtByMob */
    public void m_6703_(@Nullable LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }

    /** getLastHurtByMobTimestamp */
    public int m_21213_() {
        return this.lastHurtByMobTimestamp;
    }

    /** setLastHurtByPlayer */
    public void m_6598_(@Nullable Player player) {
        this.f_20888_ = player;
        this.f_20889_ = this.f_19797_;
    }

    /** getLastHurtMob */
    @Nullable
    public LivingEntity m_21214_() {
        return this.lastHurtMob;
    }

    /** getLastHurtMobTimestamp */
    public int m_21215_() {
        return this.lastHurtMobTimestamp;
    }

    /** setLastHurtMob */
    public void m_21335_(Entity target) {
        if (target instanceof LivingEntity living) {
            this.lastHurtMob = living;
        } else {
            this.lastHurtMob = null;
        }
        this.lastHurtMobTimestamp = this.f_19797_;
    }

    /** getKillCredit */
    @Nullable
    public LivingEntity m_21232_() {
        if (this.f_20888_ != null) {
            return this.f_20888_;
        }
        return this.lastHurtByMob;
    }

    /** canBeSeenAsEnemy */
    public boolean m_6097_() {
        return !this.m_5833_() && this.m_6084_() && !this.m_20147_();
    }

    /** canAttack(target) */
    public boolean m_6779_(LivingEntity target) {
        // Only creative players are excluded here, unlike the game, which also refuses every
        // player target on peaceful difficulty.
        return target.m_6097_() && !(target instanceof Player player && player.m_7500_());
    }

    /** canAttackType */
    public boolean m_6549_(EntityType<?> type) {
        return true;
    }

    /**
     * hurt: Forge's LivingAttackEvent may cancel; within the invulnerability window only the part
     * above the last hit counts; a full hit knocks back and may kill.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source)) {
            return false;
        }
        if (this.m_9236_().f_46443_) {
            return false;
        }
        if (this.m_21224_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        // Unlike the game, a raised shield does not block the hit in this stub.
        this.f_20891_ = 0;
        boolean fullHit = true;
        if (this.f_19802_ > 10) {
            if (amount <= this.lastHurt) {
                return false;
            }
            this.m_6475_(source, amount - this.lastHurt);
            this.lastHurt = amount;
            fullHit = false;
        } else {
            this.lastHurt = amount;
            this.f_19802_ = 20;
            this.m_6475_(source, amount);
            this.f_20917_ = 10;
            this.f_20916_ = this.f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            if (attacker instanceof LivingEntity livingAttacker) {
                this.m_6703_(livingAttacker);
            }
            if (attacker instanceof Player player) {
                this.m_6598_(player);
            }
        }
        if (fullHit) {
            this.m_5834_();
            Entity direct = source.m_7640_();
            if (direct != null) {
                double dx = direct.m_20185_() - this.m_20185_();
                double dz = direct.m_20189_() - this.m_20189_();
                if (dx * dx + dz * dz < 1.0E-4D) {
                    dx = (this.f_19796_.m_188500_() - this.f_19796_.m_188500_()) * 0.01D;
                    dz = (this.f_19796_.m_188500_() - this.f_19796_.m_188500_()) * 0.01D;
                }
                this.m_147240_(0.4D, dx, dz);
            }
        }
        // Unlike the game, no totem of undying is checked before the entity dies.
        if (this.m_21224_()) {
            this.m_6667_(source);
        } else if (fullHit) {
            this.m_6677_(source);
        }
        return true;
    }

    /**
     * actuallyHurt: LivingHurtEvent may change or cancel the amount, armour and absorption take
     * their share, then LivingDamageEvent sees the final amount before health drops.
     */
    protected void m_6475_(DamageSource source, float amount) {
        if (this.m_6673_(source)) {
            return;
        }
        LivingHurtEvent hurtEvent = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurtEvent)) {
            return;
        }
        amount = hurtEvent.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        // Only armour reduces damage in this stub. The game also applies the Resistance effect and
        // protection enchantments at this point.
        amount = this.m_21161_(source, amount);
        float afterAbsorption = Math.max(amount - this.m_6103_(), 0.0F);
        this.m_7911_(this.m_6103_() - (amount - afterAbsorption));
        LivingDamageEvent damageEvent = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damageEvent)) {
            return;
        }
        afterAbsorption = damageEvent.getAmount();
        if (afterAbsorption != 0.0F) {
            this.m_21153_(this.m_21223_() - afterAbsorption);
        }
    }

    /** getDamageAfterArmorAbsorb: armour and toughness reduce damage, at most by 80% */
    protected float m_21161_(DamageSource source, float amount) {
        // Unlike the game, armour here also reduces damage from sources tagged to bypass armour,
        // and the worn armour takes no wear.
        float armor = this.m_21230_();
        if (armor <= 0.0F) {
            return amount;
        }
        float toughness = this.attributes.m_22171_(Attributes.f_22285_) ? (float) this.m_21133_(Attributes.f_22285_) : 0.0F;
        float softening = 2.0F + toughness / 4.0F;
        float effective = Math.max(armor * 0.2F, Math.min(armor - amount / softening, 20.0F));
        return amount * (1.0F - effective / 25.0F);
    }

    /** knockback: pushed away from (x, z), less with knockback resistance */
    public void m_147240_(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted here, unlike Forge, where that event may change the
        // strength and direction or cancel the push.
        if (this.attributes.m_22171_(Attributes.f_22278_)) {
            strength *= 1.0D - this.m_21133_(Attributes.f_22278_);
        }
        if (strength <= 0.0D) {
            return;
        }
        this.f_19812_ = true;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-7D) {
            return;
        }
        double kx = x / len * strength;
        double kz = z / len * strength;
        Vec3 motion = this.m_20184_();
        this.m_20334_(motion.f_82479_ / 2.0D - kx,
                this.m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - kz);
    }

    /** doHurtTarget: plain living entities do not attack */
    public boolean m_7327_(Entity target) {
        this.m_21335_(target);
        return false;
    }

    /**
     * die: LivingDeathEvent may cancel; otherwise the entity is dead, drops its loot through
     * LivingDropsEvent, and lies down for its death animation.
     */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (this.m_213877_() || this.f_20890_) {
            return;
        }
        this.f_20890_ = true;
        if (this.m_9236_() instanceof ServerLevel) {
            this.m_6668_(source);
        }
        this.m_9236_().m_7605_(this, (byte) 3);
        this.m_20124_(Pose.DYING);
    }

    /** dropAllDeathLoot: drops are gathered, shown to LivingDropsEvent, then spawned */
    protected void m_6668_(DamageSource source) {
        this.capturedDrops = new ArrayList<>();
        boolean recentlyHit = this.f_20889_ > 0 && this.f_19797_ - this.f_20889_ < 100;
        // Unlike the game, the doMobLoot game rule is not checked before loot drops.
        if (this.m_6149_()) {
            this.m_7625_(source, recentlyHit);
            // Looting is always 0 here, in the drops event as well. The game takes it from Forge's
            // looting-level hook for the killer.
            this.m_7472_(source, 0, recentlyHit);
        }
        this.m_5907_();
        this.m_21226_();
        Collection<ItemEntity> drops = this.capturedDrops;
        this.capturedDrops = null;
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit))) {
            for (ItemEntity item : drops) {
                this.m_9236_().m_7967_(item);
            }
        }
    }

    /** Forge: the list that dropped items go to while death loot is gathered, or null */
    @Nullable
    public Collection<ItemEntity> captureDrops() {
        return this.capturedDrops;
    }

    /** Forge: sets the list dropped items go to; returns the previous one */
    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> drops) {
        Collection<ItemEntity> old = this.capturedDrops;
        this.capturedDrops = drops;
        return old;
    }

    @Override
    @Nullable
    public ItemEntity m_5552_(ItemStack stack, float offsetY) {
        if (this.capturedDrops == null) {
            return super.m_5552_(stack, offsetY);
        }
        if (stack.m_41619_() || this.m_9236_().f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20186_() + offsetY, this.m_20189_(), stack);
        item.m_32010_(10);
        this.capturedDrops.add(item);
        return item;
    }

    /** shouldDropLoot */
    protected boolean m_6149_() {
        return true;
    }

    /** getLootTable */
    public ResourceLocation m_5743_() {
        return this.m_7582_();
    }

    /** getDefaultLootTable: entities/<path> */
    protected ResourceLocation m_7582_() {
        ResourceLocation key = EntityType.m_20613_(this.m_6095_());
        return key == null ? null : ResourceLocation.fromNamespaceAndPath(key.m_135827_(), "entities/" + key.m_135815_());
    }

    /** dropFromLootTable: the stand-in has no loot tables, so nothing drops from one */
    protected void m_7625_(DamageSource source, boolean recentlyHit) {
    }

    /** dropCustomDeathLoot */
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    /** dropEquipment */
    protected void m_5907_() {
    }

    /** getExperienceReward */
    public int m_213860_() {
        return 0;
    }

    /** dropExperience: LivingExperienceDropEvent may change the amount, then orbs are spawned */
    protected void m_21226_() {
        // Unlike the game, experience drops whenever the reward is positive. The game also
        // requires a recent player hit or an always-drop entity, the doMobLoot rule, and
        // experience not already consumed.
        if (this.m_9236_() instanceof ServerLevel serverLevel && this.m_213860_() > 0) {
            LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, this.f_20888_, this.m_213860_());
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                ExperienceOrb.m_147082_(serverLevel, this.m_20182_(), event.getDroppedExperience());
            }
        }
    }

    /** tickDeath: after 20 ticks the body is removed */
    protected void m_6153_() {
        this.f_20919_++;
        if (this.f_20919_ >= 20 && !this.m_9236_().f_46443_ && !this.m_213877_()) {
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    // ---- sounds ----

    /** getHurtSound: none by default */
    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        // The game returns the damage type's own hurt sound here instead of null.
        return null;
    }

    /** getDeathSound: none by default */
    @Nullable
    protected SoundEvent m_5592_() {
        // The game's default is the generic death sound, not null.
        return null;
    }

    /** getSoundVolume */
    protected float m_6121_() {
        return 1.0F;
    }

    /** getVoicePitch */
    public float m_6100_() {
        // Fixed at 1 here, while the game varies the pitch at random and raises it for babies.
        return 1.0F;
    }

    /** playHurtSound */
    protected void m_6677_(DamageSource source) {
        SoundEvent sound = this.m_7975_(source);
        if (sound != null) {
            this.m_5496_(sound, this.m_6121_(), this.m_6100_());
        }
    }

    /** playStepSound */
    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    // ---- looking ----

    @Override
    public float m_6080_() {
        return this.f_20885_;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    /** hasLineOfSight: no solid block between the two pairs of eyes, within 128 blocks */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != this.m_9236_()) {
            return false;
        }
        Vec3 from = new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        double dist = from.m_82554_(to);
        if (dist > 128.0D) {
            return false;
        }
        // The game traces block collision shapes along the whole line. This samples points a
        // quarter block apart, so a block the line only clips between two samples is missed.
        int steps = (int) Math.ceil(dist / 0.25D);
        BlockPos last = null;
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = BlockPos.m_274561_(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                    from.f_82480_ + (to.f_82480_ - from.f_82480_) * t,
                    from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
            if (!pos.equals(last)) {
                last = pos;
                if (this.isSolidAt(pos)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** getStandingEyeHeight */
    protected float m_6431_(Pose pose, EntityDimensions size) {
        return size.f_20378_ * 0.85F;
    }

    @Override
    protected final float m_6380_(Pose pose, EntityDimensions size) {
        return this.m_6431_(pose, size);
    }

    // ---- movement ----

    /** getSpeed */
    public float m_6113_() {
        return this.speed;
    }

    /** setSpeed */
    public void m_7910_(float speed) {
        this.speed = speed;
    }

    /** setZza */
    public void m_21564_(float zza) {
        this.f_20902_ = zza;
    }

    /** setXxa */
    public void m_21570_(float xxa) {
        this.f_20900_ = xxa;
    }

    /** setYya */
    public void m_21567_(float yya) {
        this.f_20901_ = yya;
    }

    /** setJumping */
    public void m_6862_(boolean jumping) {
        this.f_20899_ = jumping;
    }

    /** maxUpStep */
    public float m_274421_() {
        return this.maxUpStep;
    }

    /** setMaxUpStep */
    public void m_274367_(float step) {
        this.maxUpStep = step;
    }

    /** causeFallDamage: one point per block beyond three */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // No LivingFallEvent is posted here, unlike Forge, where it may change the distance and
        // multiplier or cancel the fall damage.
        int damage = this.m_5639_(fallDistance, multiplier);
        if (damage > 0) {
            this.m_6469_(source, (float) damage);
            return true;
        }
        return false;
    }

    /** calculateFallDamage */
    protected int m_5639_(float fallDistance, float multiplier) {
        // Unlike the game, the Jump Boost effect does not shorten the counted fall here. For
        // example, 7.5 blocks at multiplier 1 gives ceil(4.5) = 5 damage.
        return (int) Math.ceil((fallDistance - 3.0F) * multiplier);
    }

    /** getJumpPower */
    protected float m_6118_() {
        // Fixed at 0.42 here, while the game scales it by the block's jump factor and adds to it
        // for Jump Boost.
        return 0.42F;
    }

    /** jumpFromGround */
    protected void m_6135_() {
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
        Vec3 motion = this.m_20184_();
        this.m_20334_(motion.f_82479_, this.m_6118_(), motion.f_82481_);
        this.f_19812_ = true;
    }

    /** isImmobile: the dead do not move of their own accord */
    protected boolean m_6107_() {
        return this.m_21224_();
    }

    /** isEffectiveAi: the server runs the AI */
    public boolean m_21515_() {
        return !this.m_9236_().f_46443_;
    }

    /**
     * travel: turns the wanted movement into motion. On the ground movement is quick and slowed
     * by friction; in the air it is slight. Gravity pulls unless no-gravity.
     */
    public void m_7023_(Vec3 input) {
        if (this.m_9236_().f_46443_) {
            // A client's copy does not move itself: lerpTo brings it where the server has it, and
            // its legs follow how far that took it this tick.
            double dx = this.m_20185_() - this.f_19854_;
            double dz = this.m_20189_() - this.f_19856_;
            this.f_267362_.m_267566_((float) Math.min(Math.sqrt(dx * dx + dz * dz) * 4.0D, 1.0D), 0.4F);
            return;
        }
        boolean inWater = this.m_20069_();
        double gravity = this.m_20068_() ? 0.0D : 0.08D;
        // Every ground block counts as 0.6 slipperiness here, unlike the game, which reads the
        // friction of the block below, such as ice.
        float friction = this.m_20096_() ? 0.6F * 0.91F : 0.91F;
        if (inWater) {
            friction = 0.8F;
        }
        float accel = this.m_20096_() ? this.m_6113_() * (0.21600002F / (friction * friction * friction)) : 0.02F;
        if (inWater) {
            accel = 0.02F;
        }
        this.m_19920_(accel, input);
        double startX = this.m_20185_();
        double startZ = this.m_20189_();
        this.m_6478_(MoverType.SELF, this.m_20184_());
        double movedX = this.m_20185_() - startX;
        double movedZ = this.m_20189_() - startZ;
        this.f_267362_.m_267566_((float) Math.min(Math.sqrt(movedX * movedX + movedZ * movedZ) * 4.0D, 1.0D), 0.4F);
        Vec3 motion = this.m_20184_();
        if (inWater) {
            this.m_20334_(motion.f_82479_ * friction, (motion.f_82480_ - gravity / 16.0D) * 0.8D, motion.f_82481_ * friction);
        } else {
            this.m_20334_(motion.f_82479_ * friction, (motion.f_82480_ - gravity) * 0.98D, motion.f_82481_ * friction);
        }
    }

    /** moveRelative: adds input turned by the body's yaw */
    public void m_19920_(float amount, Vec3 input) {
        double len2 = input.m_82556_();
        if (len2 < 1.0E-7D) {
            return;
        }
        Vec3 v = len2 > 1.0D ? input.m_82541_() : input;
        v = v.m_82490_(amount);
        double sin = Math.sin(Math.toRadians(this.m_146908_()));
        double cos = Math.cos(Math.toRadians(this.m_146908_()));
        this.m_20256_(this.m_20184_().m_82520_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin));
    }

    /** isPushable */
    @Override
    public boolean m_6094_() {
        return this.m_6084_() && !this.m_5833_();
    }

    /** isPickable */
    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    /** doPush */
    protected void m_7324_(Entity other) {
        other.m_7334_(this);
    }

    /** pushEntities: pushes pushable entities it overlaps */
    protected void m_6138_() {
        for (Entity other : this.m_9236_().m_6249_(this, this.m_20191_(), Entity::m_6094_)) {
            this.m_7324_(other);
        }
    }

    // ---- ticking ----

    /**
     * tick: Forge's LivingTickEvent may cancel the whole tick; otherwise the base tick, effects,
     * hurt time and death, a client copy's step towards where lerpTo sent it, then aiStep.
     */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        // The game takes this step at the start of aiStep; here it comes just before it, so that
        // a mob without AI, whose aiStep stops early in the stand-in, still follows the server.
        this.stepLerp();
        if (!this.m_213877_()) {
            this.m_8107_();
        }
        this.tickBodyRotation();
    }

    /**
     * lerpTo: a client's copy goes to the place and rotation the server sent it over the given
     * number of ticks, a share each tick.
     */
    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYRot = yRot;
        this.lerpXRot = xRot;
        this.f_20903_ = steps;
    }

    /** One tick's share of the way to where lerpTo sent this entity. */
    private void stepLerp() {
        if (this.f_20903_ <= 0) {
            return;
        }
        double x = this.m_20185_() + (this.lerpX - this.m_20185_()) / this.f_20903_;
        double y = this.m_20186_() + (this.lerpY - this.m_20186_()) / this.f_20903_;
        double z = this.m_20189_() + (this.lerpZ - this.m_20189_()) / this.f_20903_;
        float yRot = this.m_146908_() + wrapDegrees(this.lerpYRot - this.m_146908_()) / this.f_20903_;
        float xRot = this.m_146909_() + (this.lerpXRot - this.m_146909_()) / this.f_20903_;
        this.f_20903_--;
        this.m_6034_(x, y, z);
        this.m_19915_(yRot, xRot);
    }

    /**
     * The body turns to where the entity walks; standing, it follows the head once the head is
     * more than 75 degrees away from it.
     */
    private void tickBodyRotation() {
        double dx = this.m_20185_() - this.f_19854_;
        double dz = this.m_20189_() - this.f_19856_;
        if (dx * dx + dz * dz > 0.0025D) {
            this.f_20883_ = this.m_146908_();
        } else {
            float diff = wrapDegrees(this.f_20885_ - this.f_20883_);
            if (diff > 75.0F) {
                this.f_20883_ = this.f_20885_ - 75.0F;
            } else if (diff < -75.0F) {
                this.f_20883_ = this.f_20885_ + 75.0F;
            }
        }
    }

    private static float wrapDegrees(float angle) {
        float a = angle % 360.0F;
        if (a >= 180.0F) {
            a -= 360.0F;
        }
        if (a < -180.0F) {
            a += 360.0F;
        }
        return a;
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        if (this.f_20916_ > 0) {
            this.f_20916_--;
        }
        if (this.f_19802_ > 0) {
            this.f_19802_--;
        }
        if (this.m_21224_() && this.m_9236_() != null) {
            this.m_6153_();
        }
        if (!this.m_9236_().f_46443_) {
            this.m_21217_();
        }
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.m_6084_() || this.f_19797_ - this.lastHurtByMobTimestamp > 100)) {
            this.m_6703_(null);
        }
        if (this.f_20888_ != null && this.f_19797_ - this.f_20889_ > 100) {
            this.f_20888_ = null;
        }
    }

    /**
     * aiStep: swing time, then on the server the AI decides the wanted movement, then travel
     * moves the body. Immobile (dead) entities only fall.
     */
    public void m_8107_() {
        this.m_21203_();
        if (this.m_6107_()) {
            this.f_20899_ = false;
            this.f_20900_ = 0.0F;
            this.f_20902_ = 0.0F;
        } else if (this.m_21515_()) {
            this.m_6140_();
        }
        if (this.f_20899_ && this.m_20096_()) {
            this.m_6135_();
        }
        this.f_20900_ *= 0.98F;
        this.f_20902_ *= 0.98F;
        this.m_7023_(new Vec3(this.f_20900_, this.f_20901_, this.f_20902_));
        if (!this.m_9236_().f_46443_) {
            this.m_6138_();
        }
    }

    /** serverAiStep: plain living entities decide nothing */
    protected void m_6140_() {
    }

    // ---- save and load ----

    /** addAdditionalSaveData: health, times, effects, attribute bases */
    @Override
    public void m_7380_(CompoundTag tag) {
        // Unlike the game, no attribute list is written here or read back on load.
        tag.m_128350_("Health", this.m_21223_());
        tag.m_128376_("HurtTime", (short) this.f_20916_);
        tag.m_128376_("DeathTime", (short) this.f_20919_);
        tag.m_128350_("AbsorptionAmount", this.m_6103_());
        if (!this.activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance instance : this.activeEffects.values()) {
                effects.add(instance.m_19555_(new CompoundTag()));
            }
            tag.m_128365_("ActiveEffects", effects);
        }
    }

    /** readAdditionalSaveData */
    @Override
    public void m_7378_(CompoundTag tag) {
        this.m_7911_(tag.m_128457_("AbsorptionAmount"));
        if (tag.m_128425_("ActiveEffects", 9)) {
            ListTag effects = tag.m_128437_("ActiveEffects", 10);
            this.activeEffects.clear();
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.m_19560_(effects.m_128728_(i));
                if (instance != null) {
                    this.activeEffects.put(instance.m_19544_(), instance);
                }
            }
        }
        if (tag.m_128425_("Health", 99)) {
            this.m_21153_(tag.m_128457_("Health"));
        }
        this.f_20916_ = tag.m_128448_("HurtTime");
        this.f_20919_ = tag.m_128448_("DeathTime");
    }
}
