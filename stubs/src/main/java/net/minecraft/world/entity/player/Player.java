// Part of the stand-in host: a plain replacement for Minecraft's Player, written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

/**
 * A player: inventory (whose selected slot and offhand are the hands), abilities, food, and the
 * player's name as its scoreboard name. Walking into dropped items picks them up.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu */
    public AbstractContainerMenu f_36096_;
    /** experienceLevel, totalExperience */
    public int f_36078_;
    public int f_36079_;
    @Nullable
    private Pose forcedPose;

    public Player(Level level, BlockPos pos, float yRot, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        // The UUID is built from the name as for an offline player; Minecraft's Player takes it
        // from the game profile it is given.
        this.m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        // Minecraft puts a new player one block above pos; here it stands at pos's own height.
        this.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
        this.f_36095_ = new InventoryMenu(this.inventory);
        this.f_36096_ = this.f_36095_;
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .m_22266_(Attributes.f_22283_)
                .m_22266_(Attributes.f_22286_);
    }

    /** the player's name */
    public String nameString() {
        return this.name;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(this.name);
    }

    @Override
    public String m_6302_() {
        return this.name;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return this.inventory;
    }

    public Inventory getInventory() {
        return this.m_150109_();
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return this.abilities;
    }

    /** onUpdateAbilities: abilities would be sent to the client; nothing to send here */
    public void m_6885_() {
    }

    /** getFoodData */
    public FoodData m_36324_() {
        return this.foodData;
    }

    public FoodData getFoodData() {
        return this.m_36324_();
    }

    /** getScoreboard */
    public Scoreboard m_36329_() {
        return this.m_9236_().m_6188_();
    }

    /** isCreative */
    public abstract boolean m_7500_();

    /** isSpectator */
    @Override
    public abstract boolean m_5833_();

    /** Forge: setForcedPose */
    public void setForcedPose(@Nullable Pose pose) {
        this.forcedPose = pose;
        if (pose != null) {
            this.m_20124_(pose);
        }
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            return this.inventory.m_36056_();
        }
        if (slot == EquipmentSlot.OFFHAND) {
            return this.inventory.f_35976_.get(0);
        }
        return this.inventory.f_35975_.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            this.inventory.m_6836_(this.inventory.f_35977_, stack);
        } else if (slot == EquipmentSlot.OFFHAND) {
            this.inventory.f_35976_.set(0, stack);
        } else {
            this.inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    /** tick, between Forge's player tick events */
    @Override
    public void m_8119_() {
        net.minecraftforge.event.ForgeEventFactory.onPlayerPreTick(this);
        super.m_8119_();
        this.updatePlayerPose();
        net.minecraftforge.event.ForgeEventFactory.onPlayerPostTick(this);
    }

    /**
     * updatePlayerPose, its sneaking part: a forced pose wins; otherwise holding sneak (not while
     * flying) crouches and letting go stands. Other poses (dying...) stay with what set them.
     */
    private void updatePlayerPose() {
        if (this.forcedPose != null) {
            this.m_20124_(this.forcedPose);
            return;
        }
        Pose current = this.m_20089_();
        if (current == Pose.STANDING || current == Pose.CROUCHING) {
            this.m_20124_(this.m_6144_() && !this.abilities.f_35935_ ? Pose.CROUCHING : Pose.STANDING);
        }
    }

    /** addItem */
    public boolean m_36356_(ItemStack stack) {
        return this.inventory.m_36054_(stack);
    }

    /** drop(stack, includeThrowerName): thrown from the eyes in the look direction */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        return this.m_7197_(stack, false, includeThrowerName);
    }

    /** drop(stack, throwRandomly, includeThrowerName) */
    @Nullable
    public ItemEntity m_7197_(ItemStack stack, boolean throwRandomly, boolean includeThrowerName) {
        // throwRandomly is ignored: the item always leaves along the look direction with no random
        // spread, unlike Minecraft.
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20188_() - 0.3D, this.m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrowerName) {
            item.m_32052_(this.m_20148_());
        }
        net.minecraft.world.phys.Vec3 look = this.m_20154_().m_82490_(0.3D);
        item.m_20334_(look.f_82479_, look.f_82480_ + 0.1D, look.f_82481_);
        // Forge's toss hook: a cancelled toss puts nothing in the world.
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.item.ItemTossEvent(item, this))) {
            return null;
        }
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_7967_(item);
        }
        return item;
    }

    /** displayClientMessage: a player on another side has no screen; ServerPlayer prints it */
    public void m_5661_(Component message, boolean actionBar) {
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        this.m_5661_(message, actionBar);
    }

    /** playNotifySound: a sound only this player hears */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** causeFallDamage: players who may fly take none */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        if (this.abilities.f_35936_) {
            return false;
        }
        return super.m_142535_(fallDistance, multiplier, source);
    }

    /** isFallFlying */
    @Override
    public boolean m_21255_() {
        // Always false, so elytra gliding is never reported, whereas Minecraft reads it from the
        // entity's shared flags.
        return false;
    }

    /** isInvulnerableTo: also creative-mode invulnerability */
    @Override
    public boolean m_6673_(DamageSource source) {
        // Minecraft's Player also blocks drowning, fall, fire and freeze damage here when their
        // game rules are off; this stub checks no game rules.
        return super.m_6673_(source) || this.abilities.f_35934_;
    }

    /** canBeSeenAsEnemy */
    @Override
    public boolean m_6097_() {
        return !this.abilities.f_35934_ && super.m_6097_();
    }

    /** the sound source of players */
    @Override
    public SoundSource m_5720_() {
        return SoundSource.PLAYERS;
    }

    /** attack: hits the target with the attack damage attribute */
    public void m_5706_(Entity target) {
        // A flat hit: none of Minecraft's cooldown scaling, critical hits, knockback, sweeping or
        // enchantment bonuses.
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        if (target.m_6469_(this.m_269291_().playerAttack(this), damage)) {
            this.m_21335_(target);
        }
        this.m_6674_(InteractionHand.MAIN_HAND);
    }

    /** aiStep: the inventory ticks (each stack's inventoryTick), then nearby items are picked up */
    @Override
    public void m_8107_() {
        super.m_8107_();
        this.inventory.m_36068_();
        if (!this.m_9236_().f_46443_ && this.m_6084_() && !this.m_5833_()) {
            // Only item entities are picked up; Minecraft touches every entity in this box, which
            // also collects experience orbs.
            for (ItemEntity item : this.m_9236_().m_6443_(ItemEntity.class, this.m_20191_().m_82377_(1.0D, 0.5D, 1.0D), e -> !e.m_213877_())) {
                item.m_6123_(this);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        for (int slot = 0; slot < this.inventory.m_6643_(); slot++) {
            ItemStack stack = this.inventory.m_8020_(slot);
            if (!stack.m_41619_()) {
                CompoundTag entry = new CompoundTag();
                // Slot is an int from 0 to 40 here; Minecraft stores a byte with armour from 100
                // and the offhand at 150.
                entry.m_128405_("Slot", slot);
                stack.m_41739_(entry);
                items.add(entry);
            }
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", this.inventory.f_35977_);
        // Abilities, ender chest, experience progress and score, which Minecraft also saves, are
        // left out.
        tag.m_128405_("XpLevel", this.f_36078_);
        tag.m_128405_("XpTotal", this.f_36079_);
        tag.m_128405_("foodLevel", this.foodData.m_38702_());
        tag.m_128350_("foodSaturationLevel", this.foodData.m_38722_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128425_("Inventory", 9)) {
            this.inventory.m_6211_();
            ListTag items = tag.m_128437_("Inventory", 10);
            for (int i = 0; i < items.size(); i++) {
                CompoundTag entry = items.m_128728_(i);
                this.inventory.m_6836_(entry.m_128451_("Slot"), ItemStack.m_41712_(entry));
            }
        }
        this.inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        this.f_36078_ = tag.m_128451_("XpLevel");
        this.f_36079_ = tag.m_128451_("XpTotal");
        if (tag.m_128441_("foodLevel")) {
            this.foodData.m_38705_(tag.m_128451_("foodLevel"));
            this.foodData.m_38717_(tag.m_128457_("foodSaturationLevel"));
        }
    }
}
