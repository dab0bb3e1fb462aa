// Part of the stand-in host: a plain replacement for Minecraft's ItemEntity, written from the mod's calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

/**
 * An item lying in the world: falls, slides, and after its lifespan disappears. The item's own
 * Forge hook onEntityItemUpdate runs first each tick and may take over the tick.
 */
public class ItemEntity extends Entity {
    /** DATA_ITEM: the stack, shared with the client's copy */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(ItemEntity.class, EntityDataSerializers.f_135033_);
    /** age */
    public int f_31985_;
    private int pickupDelay;
    /** lifespan (Forge) */
    public int lifespan = 6000;
    @Nullable
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.m_146922_(this.f_19796_.m_188501_() * 360.0F);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.m_188500_() * 0.2D - 0.1D, 0.2D, level.f_46441_.m_188500_() * 0.2D - 0.1D);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        this.m_6034_(x, y, z);
        this.m_20334_(dx, dy, dz);
        // Lifespan stays at 6000 here, while Forge sets it from the stack's own entity lifespan
        // when the item entity is made.
        this.m_32045_(stack);
    }

    /** getItem */
    public ItemStack m_32055_() {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    /** setItem */
    public void m_32045_(ItemStack stack) {
        this.f_19804_.m_135381_(DATA_ITEM, stack);
    }

    /** setPickUpDelay */
    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setPickUpDelay(int ticks) {
        this.m_32010_(ticks);
    }

    /** setDefaultPickUpDelay */
    public void m_32060_() {
        this.pickupDelay = 10;
    }

    /** setNoPickUpDelay */
    public void m_149678_() {
        this.pickupDelay = 0;
    }

    /** setNeverPickUp */
    public void m_32064_() {
        this.pickupDelay = 32767;
    }

    /** hasPickUpDelay */
    public boolean m_32063_() {
        return this.pickupDelay > 0;
    }

    /** setThrower */
    public void m_32052_(@Nullable UUID thrower) {
        this.thrower = thrower;
    }

    /** getAge */
    public int m_32059_() {
        return this.f_31985_;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
    }

    @Override
    public void m_8119_() {
        if (this.m_32055_().m_41720_().onEntityItemUpdate(this.m_32055_(), this)) {
            return;
        }
        if (this.m_32055_().m_41619_()) {
            this.m_146870_();
            return;
        }
        super.m_8119_();
        if (this.pickupDelay > 0 && this.pickupDelay != 32767) {
            this.pickupDelay--;
        }
        this.applyMotionWithGravity(0.04D, 0.98D);
        if (this.m_20096_()) {
            this.m_20256_(this.m_20184_().m_82542_(0.6D, 1.0D, 0.6D));
        }
        if (this.f_31985_ != -32768) {
            this.f_31985_++;
        }
        // Unlike Minecraft, nearby stacks never merge and items do not float in water, and Forge's
        // item expire event, which can extend the lifespan, is not posted.
        if (!this.m_9236_().f_46443_ && this.f_31985_ >= this.lifespan) {
            this.m_146870_();
        }
    }

    /** playerTouch: a player with room takes the stack once the pickup delay is over; what does not fit stays */
    public void m_6123_(Player player) {
        if (this.m_9236_().f_46443_ || this.pickupDelay > 0 || this.m_32055_().m_41619_()) {
            return;
        }
        // Forge: EntityItemPickupEvent may cancel the pickup.
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) {
            return;
        }
        // Minecraft also checks the stack's owner, plays the pickup animation and awards the
        // pickup stat, while this stub only moves the items into the inventory.
        if (player.m_150109_().m_36054_(this.m_32055_())) {
            if (this.m_32055_().m_41619_()) {
                this.m_146870_();
            }
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128376_("Age", (short) this.f_31985_);
        tag.m_128376_("PickupDelay", (short) this.pickupDelay);
        tag.m_128405_("Lifespan", this.lifespan);
        if (this.thrower != null) {
            tag.m_128362_("Thrower", this.thrower);
        }
        if (!this.m_32055_().m_41619_()) {
            tag.m_128365_("Item", this.m_32055_().m_41739_(new CompoundTag()));
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_31985_ = tag.m_128448_("Age");
        if (tag.m_128441_("PickupDelay")) {
            this.pickupDelay = tag.m_128448_("PickupDelay");
        }
        if (tag.m_128441_("Lifespan")) {
            this.lifespan = tag.m_128451_("Lifespan");
        }
        if (tag.m_128403_("Thrower")) {
            this.thrower = tag.m_128342_("Thrower");
        }
        if (tag.m_128441_("Item")) {
            this.m_32045_(ItemStack.m_41712_(tag.m_128469_("Item")));
        }
        if (this.m_32055_().m_41619_()) {
            this.m_146870_();
        }
    }
}
