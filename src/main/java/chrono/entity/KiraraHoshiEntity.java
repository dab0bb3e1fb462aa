/*
 * Defines a trading mob that switches into a timed defensive sequence when hit and then leaves
 * through a portal. Hits whose source has an attacker set the synced IS_ATTACKING flag, start a
 * 120-count attackTimer and play two sounds. While the flag is set, further damage is refused.
 * m_8107_ counts the timer down, then clears the flag, spawns a blue TimePortalEntity and, after a
 * second 40-count despawnTimer, removes the entity. The animation controller reads the same synced
 * flag to choose the attack animation, and m_7604_ fills the trade list, adding two trades only
 * when an item from the alienevo namespace is available.
 */
package chrono.entity;

import chrono.enchantment.EnchantmentsRegistry;
import chrono.entity.util.ModIntegrationUtils;
import chrono.item.ItemRegistry;
import chrono.item.MaltruantSpawnEggItem;
import chrono.item.TimeBeastSpawnEggItem;
import chrono.sound.SoundsRegistry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class KiraraHoshiEntity extends WanderingTrader implements GeoEntity {

    /**
     * Per-instance animation state that GeckoLib reaches through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Synced boolean shared by the damage handler, the m_8107_ countdown, isAttacking and the
     * animation controller; its default of false is registered in m_8097_.
     */
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(KiraraHoshiEntity.class, EntityDataSerializers.f_135035_);

    /**
     * The three looping clips cover walking, idle and the idle-with-m_7962_ case, while ATTACK
     * uses thenPlay, so it plays once per run rather than looping.
     */
    protected static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    protected static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    protected static final RawAnimation PHONE = RawAnimation.begin().thenLoop("check_phone");
    protected static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");

    // Ability
    private boolean isSkillActive = false;
    /**
     * Set to 120 when the sequence starts and decremented once per m_8107_ call while IS_ATTACKING
     * holds.
     */
    private int attackTimer = 0;
    /**
     * Set to 40 at the moment the portal spawns; when it reaches zero, m_146870_ is called.
     */
    private int despawnTimer = 0;
    /**
     * Guards against a second portal and, once true, keeps the despawn countdown running on every
     * later m_8107_ call.
     */
    private boolean hasSpawnedPortal = false;

    public KiraraHoshiEntity(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    /**
     * Goals are added with priority numbers where lower runs first, so floating (0) outranks
     * trading (2), and both outrank the 0.4-speed movement goals (4) and looking around (5, 6).
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new TradeWithPlayerGoal(this));
        this.f_21345_.m_25352_(2, new LookAtTradingPlayerGoal(this));
        this.f_21345_.m_25352_(4, new MoveTowardsRestrictionGoal(this, 0.4));
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.4));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(IS_ATTACKING, false);
    }

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        // Because this return comes before the trigger code, hits landing during the sequence
        // neither restart attackTimer nor replay the sounds.
        if (this.f_19804_.m_135370_(IS_ATTACKING)) {
            return false; // Immune while attacking
        }
        if (!this.m_9236_().f_46443_) {
            Entity attacker = source.m_7639_();
            if (attacker != null) {
                this.m_21573_().m_26573_(); // Stop movement
                this.m_21391_(attacker, 30.0F, 30.0F);
                if (!this.f_19804_.m_135370_(IS_ATTACKING)) {
                    this.f_19804_.m_135381_(IS_ATTACKING, true);
                    this.attackTimer = 120;
                    this.m_5496_(SoundsRegistry.KIRARA_HOSHI_ABILITY.get(), 1.0F, 1.0F);
                    this.m_5496_(SoundsRegistry.KIRARA_HOSHI_ATTACK.get(), 1.0F, 1.0F);
                }
            }
        }
        // The hit that starts the sequence still goes through the normal damage path, since the
        // flag is checked only on entry.
        return super.m_6469_(source, amount);
    }

    // Sounds
    @Override
    protected SoundEvent m_7515_() {
        return null;
    }

    @Override
    protected SoundEvent m_7975_(@Nonnull DamageSource damageSource) {
        return SoundsRegistry.KIRARA_HOSHI_HURT.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundsRegistry.KIRARA_HOSHI_DIE.get();
    }

    @Override
    protected SoundEvent m_6068_(boolean pIsLevelUp) {
        // One of the two trade sounds is chosen from a single f_19796_.m_188499_() draw; m_6996_
        // below uses the same choice.
        if (this.f_19796_.m_188499_()) {
            return SoundsRegistry.KIRARA_HOSHI_TRADE_1.get();
        } else {
            return SoundsRegistry.KIRARA_HOSHI_TRADE_2.get();
        }
    }

    @Override
    public void m_6996_(@Nonnull MerchantOffer offer) {
        super.m_6996_(offer);
        if (!this.m_9236_().f_46443_) {
            if (this.f_19796_.m_188499_()) {
                this.m_5496_(SoundsRegistry.KIRARA_HOSHI_TRADE_1.get(), 1.0F, 1.0F);
            } else {
                this.m_5496_(SoundsRegistry.KIRARA_HOSHI_TRADE_2.get(), 1.0F, 1.0F);
            }
        }
    }

    /**
     * Worked timing after a triggering hit: calls 1 to 120 take attackTimer from 120 to 0. Call
     * 121 clears the flag, spawns the portal and sets despawnTimer to 40, which the check below
     * lowers to 39 in that same call. Calls 122 to 160 reach 0, and call 161 runs m_146870_.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!this.m_9236_().f_46443_) {
            if (this.f_19804_.m_135370_(IS_ATTACKING)) {
                this.m_21573_().m_26573_();
                Entity attacker = this.m_21188_();
                if (attacker != null) {
                    this.m_21391_(attacker, 100.0F, 100.0F);
                    this.m_5616_(this.m_146908_());
                }
                if (attackTimer > 0) {
                    attackTimer--;
                } else if (!hasSpawnedPortal) {
                    f_19804_.m_135381_(IS_ATTACKING, false);
                    spawnPortal();
                    hasSpawnedPortal = true;
                    despawnTimer = 40;
                }
            }
            if (hasSpawnedPortal) {
                if (despawnTimer > 0) {
                    despawnTimer--;
                } else {
                    this.m_146870_();
                }
            }
        }
    }

    /**
     * TIME_PORTAL's m_20615_ can yield null, which this method checks; otherwise the portal is
     * marked blue and placed from this entity's m_20185_, m_20186_, m_20189_ and m_146908_ values,
     * with 0.0F as the final argument.
     */
    private void spawnPortal() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            TimePortalEntity portal = EntityRegistry.TIME_PORTAL.get().m_20615_(serverLevel);
            if (portal != null) {
                portal.setBlue(true);
                portal.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0.0F);
                serverLevel.m_7967_(portal);
            }
        }
    }

    /**
     * Offers use the MerchantOffer order of cost(s), result, max uses, experience and price
     * multiplier. The two basic trades allow 5 uses each, while the chip, book and spawn-egg
     * trades allow 1 use each.
     */
    @Override
    protected void m_7604_() {
        MerchantOffers offers = this.m_6616_();
        
        offers.add(new MerchantOffer(new ItemStack(Items.f_42686_, 1), new ItemStack(ItemRegistry.TIMECLOCK_GEAR.get(), 2), 5, 200, 0.05f));
        offers.add(new MerchantOffer(new ItemStack(ItemRegistry.TIMECLOCK_GEAR.get(), 4), new ItemStack(Items.f_42417_, 8), new ItemStack(ItemRegistry.TIMECLOCK_KEY.get(), 1), 5, 200, 0.05f));
        
        // AlienEvo
        ItemStack chipStack = ModIntegrationUtils.getExternalStack("alienevo", "upgrade_chip", 2);
        // When getExternalStack yields an empty stack, the GALVAN_COMPASS and TIMECLOCK_CORE
        // trades are skipped and the other trades are still added.
        if (!chipStack.m_41619_()) {
            offers.add(new MerchantOffer(new ItemStack(Items.f_42616_, 16), chipStack, new ItemStack(ItemRegistry.GALVAN_COMPASS.get(), 1), 1, 200, 0.05f));
            offers.add(new MerchantOffer(new ItemStack(ItemRegistry.TIMECLOCK_GEAR.get(), 4), chipStack, new ItemStack(ItemRegistry.TIMECLOCK_CORE.get(), 1), 1, 200, 0.05f));
        }

        // The book carries TIME_REBORN at level 5, the value that enchantment's m_6586_ returns.
        ItemStack enchantedBook = new ItemStack(Items.f_42690_);
        EnchantedBookItem.m_41153_(enchantedBook, new EnchantmentInstance(EnchantmentsRegistry.TIME_REBORN.get(), 5));
        offers.add(new MerchantOffer(new ItemStack(ItemRegistry.CHRONOSAPIEN_DNA.get(), 1), new ItemStack(TimeBeastSpawnEggItem.TIME_BEAST_SPAWN_EGG.get(), 1), enchantedBook, 1, 500, 0.05f));

        offers.add(new MerchantOffer(new ItemStack(ItemRegistry.CHRONOSAPIEN_DNA.get(), 1), new ItemStack(ItemRegistry.DISC_MALTRUANT_P3.get(), 1), new ItemStack(MaltruantSpawnEggItem.MALTRUANT_SPAWN_EGG.get(), 1), 1, 1000, 0.05f));
    }

    /**
     * Reads the synced flag, so the result reflects the server's state wherever the entity data
     * has been synced.
     */
    public boolean isAttacking() {
        return this.f_19804_.m_135370_(IS_ATTACKING);
    }

    /**
     * After the normal death handling, on the side where f_46443_ is false, the default state of
     * Blocks.f_50070_ is placed at m_20183_ only when that position passes m_60795_.
     */
    @Override
    public void m_6667_(@Nonnull DamageSource damageSource) {
        super.m_6667_(damageSource);
        if (!this.m_9236_().f_46443_) {
            BlockPos blockPos = this.m_20183_();
            if (this.m_9236_().m_8055_(blockPos).m_60795_()) {
                this.m_9236_().m_46597_(blockPos, Blocks.f_50070_.m_49966_());
            }
        }
    }

    /**
     * Uses a transition length of 5. The states are checked in order: the attack flag first, then
     * limb swing above 0.01 for walking, then a non-null m_7962_() for the phone loop, and
     * otherwise idle.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 5, event -> {
            if (this.f_19804_.m_135370_(IS_ATTACKING)) {
                return event.setAndContinue(ATTACK);
            } else if (event.getLimbSwingAmount() > 0.01f) {
                return event.setAndContinue(WALK);
            }   else {
                if (this.m_7962_() != null) {
                    return event.setAndContinue(PHONE);
                } else return event.setAndContinue(IDLE);
            }
        }));
    }


    public void triggerAttackAnimation() {
        this.isSkillActive = !this.isSkillActive;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * EntityRegistry.registerAttributes builds this builder; it starts from Monster.m_33035_() and
     * sets three attributes to 30, 0.4 and 32.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.4D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    /**
     * Runs the inherited spawn setup first, then applies a fixed custom name and calls
     * m_20340_(true), returning the group data from the inherited call unchanged.
     */
    @Override
    public SpawnGroupData m_6518_(@Nonnull ServerLevelAccessor pLevel, @Nonnull DifficultyInstance pDifficulty, @Nonnull MobSpawnType pReason, @Nullable SpawnGroupData pSpawnData, @Nullable CompoundTag pTag) {
        SpawnGroupData spawnGroupData = super.m_6518_(pLevel, pDifficulty, pReason, pSpawnData, pTag);
        this.m_6593_(Component.m_237113_("nebulawisp42"));
        this.m_20340_(true);
        return spawnGroupData;
    }
}
