// Part of the stand-in host: a plain replacement for Minecraft's Entity, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.capabilities.CapabilityProvider;

/**
 * Something that lives in a level: position, motion, rotation, box, tags, saved data and synced
 * data. Plain entities only age each tick; living entities, items and falling blocks move
 * themselves with {@link #m_6478_(MoverType, Vec3)}.
 */
public abstract class Entity extends CapabilityProvider<Entity> implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected String stringUUID;

    /** entityData */
    protected final SynchedEntityData f_19804_;
    /** random */
    protected final RandomSource f_19796_;

    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private BlockPos blockPosition = new BlockPos(0, 0, 0);
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private float xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;

    /** xo, yo, zo: position at the start of the current tick */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** xOld, yOld, zOld */
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    /** yRotO, xRotO */
    public float f_19859_;
    public float f_19860_;
    /** tickCount */
    public int f_19797_;
    /** invulnerableTime */
    public int f_19802_;
    /** fallDistance */
    public float f_19789_;
    /** hurtMarked: motion changed by the server this tick */
    public boolean f_19864_;
    /** hasImpulse */
    public boolean f_19812_;
    /** noPhysics: passes through blocks */
    public boolean f_19794_;
    /** horizontalCollision, verticalCollision */
    public boolean f_19862_;
    public boolean f_19863_;
    private boolean onGround;

    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;
    /**
     * Unlike Minecraft, where no-gravity, glowing, invisible, silent, sprinting, shift-key and
     * custom-name state live in the synced entity data, these are plain fields in this stub, so
     * changing them never reaches the synced data or calls onSyncedDataUpdated.
     */
    private boolean noGravity;
    private boolean glowingTag;
    private boolean invisible;
    private boolean invulnerable;
    private boolean silent;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean customNameVisible;
    @Nullable
    private Component customName;
    private int remainingFireTicks;
    private int airSupply;
    private boolean addedToWorld;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.f_19796_ = RandomSource.m_216327_();
        this.uuid = UUID.randomUUID();
        this.stringUUID = this.uuid.toString();
        this.dimensions = type.m_20680_();
        this.bb = new AABB(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
        this.airSupply = this.m_6062_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0D, 0.0D, 0.0D);
        this.eyeHeight = this.m_6380_(Pose.STANDING, this.dimensions);
    }

    // ---- hooks every entity supplies ----

    /** defineSynchedData */
    protected abstract void m_8097_();

    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    /** getEntityData */
    public SynchedEntityData m_20088_() {
        return this.f_19804_;
    }

    /** onSyncedDataUpdated */
    public void m_7350_(EntityDataAccessor<?> key) {
    }

    // ---- identity ----

    /** getType */
    public EntityType<?> m_6095_() {
        return this.type;
    }

    public EntityType<?> getType() {
        return this.m_6095_();
    }

    /** getId */
    public int m_19879_() {
        return this.id;
    }

    public int getId() {
        return this.m_19879_();
    }

    /** setId */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return this.uuid;
    }

    public UUID getUUID() {
        return this.m_20148_();
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
        this.stringUUID = uuid.toString();
    }

    /** getStringUUID */
    public String m_20149_() {
        return this.stringUUID;
    }

    /** level */
    public Level m_9236_() {
        return this.level;
    }

    public Level level() {
        return this.m_9236_();
    }

    /** setLevel */
    protected void m_284535_(Level level) {
        this.level = level;
    }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() {
        return this.level == null ? null : this.level.m_7654_();
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return this.f_19796_;
    }

    public RandomSource getRandom() {
        return this.m_217043_();
    }

    /** damageSources: the level's damage sources */
    public DamageSources m_269291_() {
        return this.level.m_269111_();
    }

    public DamageSources damageSources() {
        return this.m_269291_();
    }

    // ---- position ----

    /** getX */
    public final double m_20185_() {
        return this.position.f_82479_;
    }

    /** getY */
    public final double m_20186_() {
        return this.position.f_82480_;
    }

    /** getZ */
    public final double m_20189_() {
        return this.position.f_82481_;
    }

    public final double getX() {
        return this.m_20185_();
    }

    public final double getY() {
        return this.m_20186_();
    }

    public final double getZ() {
        return this.m_20189_();
    }

    /** getY(scale): a height within the box, 0 = feet, 1 = top */
    public double m_20227_(double scale) {
        return this.m_20186_() + this.m_20206_() * scale;
    }

    /** getEyeY */
    public final double m_20188_() {
        return this.m_20186_() + this.eyeHeight;
    }

    public final double getEyeY() {
        return this.m_20188_();
    }

    /** getEyeHeight */
    public final float m_20192_() {
        return this.eyeHeight;
    }

    /** getEyeHeight(Pose, EntityDimensions): eyes at 85% of the height unless a subclass says otherwise */
    protected float m_6380_(Pose pose, EntityDimensions size) {
        return size.f_20378_ * 0.85F;
    }

    /** position */
    public final Vec3 m_20182_() {
        return this.position;
    }

    public final Vec3 position() {
        return this.m_20182_();
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return this.blockPosition;
    }

    public BlockPos blockPosition() {
        return this.m_20183_();
    }

    /** getBlockX */
    public final int m_146903_() {
        return this.blockPosition.m_123341_();
    }

    public final int getBlockX() {
        return this.m_146903_();
    }

    /** getBlockY */
    public final int m_146904_() {
        return this.blockPosition.m_123342_();
    }

    public final int getBlockY() {
        return this.m_146904_();
    }

    /** getBlockZ */
    public final int m_146907_() {
        return this.blockPosition.m_123343_();
    }

    public final int getBlockZ() {
        return this.m_146907_();
    }

    /** getOnPos: the block under the feet */
    public BlockPos m_20097_() {
        // Always takes the block 0.2 below the feet in this stub; Minecraft first uses the block
        // the entity was last found standing on, when it has one.
        return BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.2D, this.m_20189_());
    }

    /** getEyePosition */
    public final Vec3 m_146892_() {
        return new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_());
    }

    /** getEyePosition(partialTick): between last tick's and this tick's eye position */
    public final Vec3 m_20299_(float partialTick) {
        double x = Mth.m_14139_(partialTick, this.f_19854_, this.m_20185_());
        double y = Mth.m_14139_(partialTick, this.f_19855_, this.m_20186_()) + this.eyeHeight;
        double z = Mth.m_14139_(partialTick, this.f_19856_, this.m_20189_());
        return new Vec3(x, y, z);
    }

    /** getPosition(partialTick) */
    public final Vec3 m_20318_(float partialTick) {
        double x = Mth.m_14139_(partialTick, this.f_19854_, this.m_20185_());
        double y = Mth.m_14139_(partialTick, this.f_19855_, this.m_20186_());
        double z = Mth.m_14139_(partialTick, this.f_19856_, this.m_20189_());
        return new Vec3(x, y, z);
    }

    /** setPosRaw: moves without touching old positions; the box follows */
    public final void m_20343_(double x, double y, double z) {
        // Only the position and block position change in this stub; Minecraft also updates the
        // chunk position and tells the level's entity callback about the move.
        if (this.position.f_82479_ != x || this.position.f_82480_ != y || this.position.f_82481_ != z) {
            this.position = new Vec3(x, y, z);
            this.blockPosition = BlockPos.m_274561_(x, y, z);
        }
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.m_20343_(x, y, z);
        this.m_20011_(this.m_142242_());
    }

    /** setPos(Vec3) */
    public final void m_146884_(Vec3 pos) {
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** moveTo(x, y, z, yRot, xRot): places the entity and makes it its old position too */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.m_20343_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
        this.m_20011_(this.m_142242_());
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.m_7678_(x, y, z, yRot, xRot);
    }

    /** moveTo(x, y, z) */
    public final void m_6027_(double x, double y, double z) {
        this.m_7678_(x, y, z, this.yRot, this.xRot);
    }

    /** moveTo(BlockPos, yRot, xRot): the block's bottom centre */
    public void m_20035_(BlockPos pos, float yRot, float xRot) {
        this.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, xRot);
    }

    /** moveTo(Vec3) */
    public void m_146868_(Vec3 pos) {
        this.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** absMoveTo */
    public void m_19890_(double x, double y, double z, float yRot, float xRot) {
        // Unlike Minecraft, this stub does not clamp x and z to plus or minus 3.0E7 and does not
        // set the start-of-tick position (xo, yo, zo) to the new spot.
        this.m_20343_(x, y, z);
        this.m_146922_(yRot % 360.0F);
        this.m_146926_(Mth.m_14036_(xRot, -90.0F, 90.0F) % 360.0F);
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
        this.m_20011_(this.m_142242_());
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) {
        // Moves the entity on either side in this stub; Minecraft's Entity moves it only when its
        // level is a ServerLevel, and also moves its passengers there.
        this.m_7678_(x, y, z, this.yRot, this.xRot);
    }

    /** setOldPosAndRot */
    public void m_146867_() {
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.f_19790_ = this.f_19854_;
        this.f_19791_ = this.f_19855_;
        this.f_19792_ = this.f_19856_;
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
    }

    /** lerpTo: a plain entity is placed at once; a living one takes the given number of ticks */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        this.m_6034_(x, y, z);
        this.m_19915_(yRot, xRot);
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) Math.sqrt(this.m_20280_(other));
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        return this.m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_());
    }

    public double distanceToSqr(Entity other) {
        return this.m_20280_(other);
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        double dx = this.m_20185_() - x;
        double dy = this.m_20186_() - y;
        double dz = this.m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(double x, double y, double z) {
        return this.m_20275_(x, y, z);
    }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 pos) {
        return this.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public double distanceToSqr(Vec3 pos) {
        return this.m_20238_(pos);
    }

    // ---- rotation ----

    /** getYRot */
    public float m_146908_() {
        return this.yRot;
    }

    public float getYRot() {
        return this.m_146908_();
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    /** getXRot */
    public float m_146909_() {
        return this.xRot;
    }

    public float getXRot() {
        return this.m_146909_();
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = xRot;
        }
    }

    /** setRot */
    protected void m_19915_(float yRot, float xRot) {
        this.m_146922_(yRot % 360.0F);
        this.m_146926_(xRot % 360.0F);
    }

    /** getYHeadRot: plain entities look where their body points */
    public float m_6080_() {
        return 0.0F;
    }

    /** setYHeadRot */
    public void m_5616_(float yHeadRot) {
    }

    /** setYBodyRot */
    public void m_5618_(float yBodyRot) {
    }

    /** getViewVector(partialTick) */
    public Vec3 m_20252_(float partialTick) {
        return this.m_20171_(this.m_5686_(partialTick), this.m_5675_(partialTick));
    }

    /** getLookAngle */
    public Vec3 m_20154_() {
        return this.m_20252_(1.0F);
    }

    public Vec3 getLookAngle() {
        return this.m_20154_();
    }

    /** getViewXRot */
    public float m_5686_(float partialTick) {
        return partialTick == 1.0F ? this.xRot : Mth.m_14179_(partialTick, this.f_19860_, this.xRot);
    }

    /** getViewYRot */
    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? this.yRot : Mth.m_14179_(partialTick, this.f_19859_, this.yRot);
    }

    /** calculateViewVector: unit vector from pitch and yaw in degrees */
    protected final Vec3 m_20171_(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    // ---- motion ----

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return this.deltaMovement;
    }

    public Vec3 getDeltaMovement() {
        return this.m_20184_();
    }

    /** setDeltaMovement(Vec3) */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.m_20256_(motion);
    }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) {
        this.m_20256_(new Vec3(x, y, z));
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.m_20334_(x, y, z);
    }

    /** addDeltaMovement */
    public void m_246865_(Vec3 add) {
        this.m_20256_(this.m_20184_().m_82549_(add));
    }

    /** push(x, y, z): adds to the motion */
    public void m_5997_(double x, double y, double z) {
        this.m_20256_(this.m_20184_().m_82520_(x, y, z));
        this.f_19812_ = true;
    }

    /** push(Entity): two overlapping entities move apart */
    public void m_7334_(Entity other) {
        // Unlike Minecraft, this stub does not skip entities that have noPhysics or that ride the
        // same vehicle; pushability is its only check.
        double dx = other.m_20185_() - this.m_20185_();
        double dz = other.m_20189_() - this.m_20189_();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01D) {
            double dist = Math.sqrt(max);
            dx /= dist;
            dz /= dist;
            double scale = Math.min(1.0D, 1.0D / dist) * 0.05D;
            dx *= scale;
            dz *= scale;
            if (this.m_6094_()) {
                this.m_5997_(-dx, 0.0D, -dz);
            }
            if (other.m_6094_()) {
                other.m_5997_(dx, 0.0D, dz);
            }
        }
    }

    /** isPushable */
    public boolean m_6094_() {
        return false;
    }

    /** isPickable */
    public boolean m_6087_() {
        return false;
    }

    /** canBeHitByProjectile */
    public boolean m_271807_() {
        return this.m_6084_() && this.m_6087_();
    }

    /** isNoGravity */
    public boolean m_20068_() {
        return this.noGravity;
    }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.m_20242_(noGravity);
    }

    /** onGround */
    public boolean m_20096_() {
        return this.onGround;
    }

    public boolean onGround() {
        return this.m_20096_();
    }

    /** setOnGround */
    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /** whether a block stops movement: not air and with a collision shape */
    protected boolean isSolidAt(BlockPos pos) {
        BlockState state = this.level.m_8055_(pos);
        return !state.m_60795_() && !state.m_60812_(this.level, pos).m_83281_();
    }

    /** whether any solid block overlaps the box */
    protected boolean collidesAt(AABB box) {
        int x0 = Mth.m_14107_(box.f_82288_ + 1.0E-7D);
        int y0 = Mth.m_14107_(box.f_82289_ + 1.0E-7D);
        int z0 = Mth.m_14107_(box.f_82290_ + 1.0E-7D);
        int x1 = Mth.m_14107_(box.f_82291_ - 1.0E-7D);
        int y1 = Mth.m_14107_(box.f_82292_ - 1.0E-7D);
        int z1 = Mth.m_14107_(box.f_82293_ - 1.0E-7D);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (this.isSolidAt(new BlockPos(x, y, z))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * move: moves by the given amount, axis by axis (y first), stopping an axis at the first
     * solid block in its way. No step-up or slabs: whole blocks only, in 1/16 steps.
     */
    public void m_6478_(MoverType moverType, Vec3 movement) {
        if (this.f_19794_) {
            this.m_6034_(this.m_20185_() + movement.f_82479_, this.m_20186_() + movement.f_82480_, this.m_20189_() + movement.f_82481_);
            return;
        }
        AABB box = this.m_20191_();
        // Unlike Minecraft, which handles the larger of the x and z moves before the smaller one,
        // this stub always moves along x before z after y.
        double dy = this.clampAxis(box, 1, movement.f_82480_);
        box = offset(box, 0.0D, dy, 0.0D);
        double dx = this.clampAxis(box, 0, movement.f_82479_);
        box = offset(box, dx, 0.0D, 0.0D);
        double dz = this.clampAxis(box, 2, movement.f_82481_);
        this.f_19862_ = dx != movement.f_82479_ || dz != movement.f_82481_;
        this.f_19863_ = dy != movement.f_82480_;
        boolean landed = this.f_19863_ && movement.f_82480_ < 0.0D;
        this.m_6034_(this.m_20185_() + dx, this.m_20186_() + dy, this.m_20189_() + dz);
        this.m_6853_(landed);
        Vec3 motion = this.m_20184_();
        this.m_20334_(dx != movement.f_82479_ ? 0.0D : motion.f_82479_,
                this.f_19863_ ? 0.0D : motion.f_82480_,
                dz != movement.f_82481_ ? 0.0D : motion.f_82481_);
        BlockPos below = this.m_20097_();
        this.m_7840_(dy, landed, this.level.m_8055_(below), below);
    }

    /**
     * checkFallDamage: falling adds to the fall distance; landing hands it to causeFallDamage
     * (while it is still set, as hurt handlers read it) and then clears it. Water clears it too.
     */
    protected void m_7840_(double dy, boolean landed, BlockState landedOn, BlockPos landedPos) {
        if (landed) {
            if (this.f_19789_ > 0.0F) {
                // Minecraft routes this through the landed-on block's fallOn, which lets blocks
                // change or cancel the damage; this stub always calls causeFallDamage with a
                // multiplier of 1.
                this.m_142535_(this.f_19789_, 1.0F, this.m_269291_().fall());
            }
            this.f_19789_ = 0.0F;
        } else if (dy < 0.0D) {
            this.f_19789_ -= (float) dy;
        }
        if (this.m_20069_()) {
            this.f_19789_ = 0.0F;
        }
    }

    /** causeFallDamage: plain entities take none */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    private static AABB offset(AABB box, double dx, double dy, double dz) {
        return new AABB(box.f_82288_ + dx, box.f_82289_ + dy, box.f_82290_ + dz, box.f_82291_ + dx, box.f_82292_ + dy, box.f_82293_ + dz);
    }

    /** how far the box can go along one axis before a solid block */
    private double clampAxis(AABB box, int axis, double wanted) {
        if (wanted == 0.0D) {
            return 0.0D;
        }
        double step = Math.signum(wanted) * 0.0625D;
        double done = 0.0D;
        while (Math.abs(done) < Math.abs(wanted)) {
            double next = Math.abs(done + step) > Math.abs(wanted) ? wanted : done + step;
            AABB moved = offset(box, axis == 0 ? next : 0.0D, axis == 1 ? next : 0.0D, axis == 2 ? next : 0.0D);
            if (this.collidesAt(moved)) {
                // Snap flush to the block face the box ran into.
                if (step < 0.0D) {
                    double edge = axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_;
                    double target = Math.floor(edge + next + 1.0E-7D) + 1.0D;
                    double flush = target - edge;
                    return flush <= 0.0D && flush >= next ? flush : done;
                } else {
                    double edge = axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_;
                    double target = Math.ceil(edge + next - 1.0E-7D) - 1.0D;
                    double flush = target - edge;
                    return flush >= 0.0D && flush <= next ? flush : done;
                }
            }
            done = next;
        }
        return done;
    }

    // ---- box and size ----

    /** getBoundingBox */
    public final AABB m_20191_() {
        return this.bb;
    }

    public final AABB getBoundingBox() {
        return this.m_20191_();
    }

    /** setBoundingBox */
    public final void m_20011_(AABB box) {
        this.bb = box;
    }

    /** makeBoundingBox: from the current dimensions, centred on x/z, standing on y */
    protected AABB m_142242_() {
        return this.dimensions.m_20384_(this.m_20185_(), this.m_20186_(), this.m_20189_());
    }

    /** getBbWidth */
    public final float m_20205_() {
        return this.dimensions.f_20377_;
    }

    /** getBbHeight */
    public final float m_20206_() {
        return this.dimensions.f_20378_;
    }

    public final float getBbHeight() {
        return this.m_20206_();
    }

    /** getDimensions: the type's size unless a subclass says otherwise */
    public EntityDimensions m_6972_(Pose pose) {
        return this.type.m_20680_();
    }

    /** refreshDimensions: recomputes size, box and eye height from the current pose */
    public void m_6210_() {
        Pose current = this.m_20089_();
        this.dimensions = this.m_6972_(current);
        this.eyeHeight = this.m_6380_(current, this.dimensions);
        this.m_20011_(this.m_142242_());
    }

    /** getPose */
    public Pose m_20089_() {
        return this.pose;
    }

    /** setPose */
    public void m_20124_(Pose pose) {
        this.pose = pose;
        this.m_6210_();
    }

    /** hasPose */
    public boolean m_217003_(Pose pose) {
        return this.pose == pose;
    }

    // ---- ticking ----

    /** tick */
    public void m_8119_() {
        this.m_6075_();
    }

    /** baseTick: remembers the old position, counts ticks and burns down fire */
    public void m_6075_() {
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.f_19860_ = this.m_146909_();
        this.f_19859_ = this.m_146908_();
        this.f_19797_++;
        // Burning only counts down in this stub; Minecraft also hurts a non-fire-immune entity
        // with fire damage once every 20 ticks while it is out of lava.
        if (this.remainingFireTicks > 0) {
            if (this.m_5825_()) {
                this.remainingFireTicks = Math.max(0, this.remainingFireTicks - 4);
            } else {
                this.remainingFireTicks--;
            }
        }
        if (this.m_20186_() < this.level.m_141937_() - 64) {
            this.m_6088_();
        }
    }

    /** onBelowWorld */
    protected void m_6088_() {
        this.m_146870_();
    }

    /** applies gravity (unless no-gravity) and moves by the motion; used by entities that fall */
    protected void applyMotionWithGravity(double gravity, double drag) {
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0D, -gravity, 0.0D));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        this.m_20256_(this.m_20184_().m_82490_(drag));
    }

    // ---- removal ----

    /** isRemoved */
    public final boolean m_213877_() {
        return this.removalReason != null;
    }

    public final boolean isRemoved() {
        return this.m_213877_();
    }

    /** getRemovalReason */
    @Nullable
    public RemovalReason m_146911_() {
        return this.removalReason;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return this.m_146911_();
    }

    /** setRemoved */
    public void m_146912_(RemovalReason reason) {
        // Only records the reason in this stub; Minecraft also removes passengers and the vehicle
        // when the reason destroys the entity, and tells the level's entity callback about the
        // removal.
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
    }

    /** remove */
    public void m_142687_(RemovalReason reason) {
        this.m_146912_(reason);
    }

    /** discard */
    public void m_146870_() {
        this.m_142687_(RemovalReason.DISCARDED);
    }

    public void discard() {
        this.m_146870_();
    }

    /** kill */
    public void m_6074_() {
        this.m_142687_(RemovalReason.KILLED);
    }

    /** Forge: revive, brings a removed entity back */
    public void revive() {
        this.removalReason = null;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !this.m_213877_();
    }

    public boolean isAlive() {
        return this.m_6084_();
    }

    /** Forge: called by the level when the entity has joined it */
    public void onAddedToWorld() {
        this.addedToWorld = true;
    }

    /** Forge: called by the level when the entity has left it */
    public void onRemovedFromWorld() {
        this.addedToWorld = false;
    }

    /** Forge: isAddedToWorld */
    public boolean isAddedToWorld() {
        return this.addedToWorld;
    }

    // ---- tags and persistent data ----

    /** getTags */
    public Set<String> m_19880_() {
        return this.tags;
    }

    public Set<String> getTags() {
        return this.m_19880_();
    }

    /** addTag: at most 1024 tags */
    public boolean m_20049_(String tag) {
        return this.tags.size() < 1024 && this.tags.add(tag);
    }

    public boolean addTag(String tag) {
        return this.m_20049_(tag);
    }

    /** removeTag */
    public boolean m_20137_(String tag) {
        return this.tags.remove(tag);
    }

    public boolean removeTag(String tag) {
        return this.m_20137_(tag);
    }

    /** Forge: data kept with the entity and saved under "ForgeData" */
    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    // ---- flags ----

    /** hasGlowingTag */
    public boolean m_146886_() {
        return this.glowingTag;
    }

    public boolean hasGlowingTag() {
        return this.m_146886_();
    }

    /** setGlowingTag */
    public void m_146915_(boolean glowing) {
        this.glowingTag = glowing;
    }

    public void setGlowingTag(boolean glowing) {
        this.m_146915_(glowing);
    }

    /** isCurrentlyGlowing */
    public boolean m_142038_() {
        return this.glowingTag;
    }

    /** isInvisible */
    public boolean m_20145_() {
        return this.invisible;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** isInvulnerable */
    public boolean m_20147_() {
        return this.invulnerable;
    }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.m_20331_(invulnerable);
    }

    /** isInvulnerableTo: removed entities and invulnerable ones take no damage */
    public boolean m_6673_(DamageSource source) {
        // The damage source is ignored in this stub; Minecraft lets sources that bypass
        // invulnerability, and creative-mode players, hurt an invulnerable entity.
        return this.m_213877_() || this.invulnerable;
    }

    /** isSilent */
    public boolean m_20067_() {
        return this.silent;
    }

    /** setSilent */
    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    /** isSprinting */
    public boolean m_20142_() {
        return this.sprinting;
    }

    public boolean isSprinting() {
        return this.m_20142_();
    }

    /** setSprinting */
    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.m_6858_(sprinting);
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return this.shiftKeyDown;
    }

    /** setShiftKeyDown */
    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
    }

    /** isCrouching */
    public boolean m_6047_() {
        return this.m_217003_(Pose.CROUCHING);
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    public boolean isSpectator() {
        return this.m_5833_();
    }

    /** fireImmune */
    public boolean m_5825_() {
        return this.type.m_20672_();
    }

    /** displayFireAnimation */
    public boolean m_6051_() {
        return this.m_6060_() && !this.m_5833_();
    }

    /** isOnFire */
    public boolean m_6060_() {
        // Unlike Minecraft, this stub does not exclude fire-immune entities, so a fire-immune
        // entity with fire ticks counts as burning. It also never reads the client-side burning
        // flag.
        return this.remainingFireTicks > 0;
    }

    /** setSecondsOnFire */
    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        // Minecraft shortens this time for living entities according to their fire protection
        // enchantments; this stub uses seconds × 20 for every entity.
        if (this.remainingFireTicks < ticks) {
            this.remainingFireTicks = ticks;
        }
    }

    /** getRemainingFireTicks */
    public int m_20094_() {
        return this.remainingFireTicks;
    }

    /** setRemainingFireTicks */
    public void m_7311_(int ticks) {
        this.remainingFireTicks = ticks;
    }

    /** clearFire */
    public void m_20095_() {
        this.remainingFireTicks = 0;
    }

    /** getAirSupply */
    public int m_20146_() {
        return this.airSupply;
    }

    public int getAirSupply() {
        return this.m_20146_();
    }

    /** setAirSupply */
    public void m_20301_(int air) {
        this.airSupply = air;
    }

    public void setAirSupply(int air) {
        this.m_20301_(air);
    }

    /** getMaxAirSupply */
    public int m_6062_() {
        return 300;
    }

    public int getMaxAirSupply() {
        return this.m_6062_();
    }

    /** the block state at the entity's feet */
    private BlockState feetState() {
        return this.level.m_8055_(this.m_20183_());
    }

    /** isInWater: the feet block is water */
    public boolean m_20069_() {
        // These checks look at a single block's type in this stub. Minecraft instead measures
        // fluid height over the whole box by fluid tag, so flowing or waterlogged water and
        // partial overlaps count there.
        return this.level != null && this.feetState().m_60713_(net.minecraft.world.level.block.Blocks.f_49990_);
    }

    /** isUnderWater: the eye block is water */
    public boolean m_5842_() {
        return this.level != null && this.level.m_8055_(BlockPos.m_274561_(this.m_20185_(), this.m_20188_(), this.m_20189_()))
                .m_60713_(net.minecraft.world.level.block.Blocks.f_49990_);
    }

    /** isInLava */
    public boolean m_20077_() {
        return this.level != null && this.feetState().m_60713_(net.minecraft.world.level.block.Blocks.f_49991_);
    }

    /** isSwimming: sprinting in water */
    public boolean m_6069_() {
        return this.sprinting && this.m_20069_();
    }

    /** isInWaterOrRain */
    public boolean m_20070_() {
        // Rain and bubble columns do not count here, unlike Minecraft.
        return this.m_20069_();
    }

    // ---- names and teams ----

    /** getName: the custom name, else the type's name */
    public Component m_7755_() {
        Component custom = this.m_7770_();
        return custom != null ? custom : this.m_5677_();
    }

    public Component getName() {
        return this.m_7755_();
    }

    /** getTypeName */
    protected Component m_5677_() {
        return this.type.m_20676_();
    }

    /** getDisplayName */
    public Component m_5446_() {
        // Minecraft formats this name with the entity's team and adds a hover event and insertion
        // text; this stub returns the bare name.
        return this.m_7755_();
    }

    /** getCustomName */
    @Nullable
    public Component m_7770_() {
        return this.customName;
    }

    /** setCustomName */
    public void m_6593_(@Nullable Component name) {
        this.customName = name;
    }

    /** hasCustomName */
    public boolean m_8077_() {
        return this.customName != null;
    }

    /** setCustomNameVisible */
    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    /** isCustomNameVisible */
    public boolean m_20151_() {
        return this.customNameVisible;
    }

    /** getScoreboardName: the UUID string for entities */
    public String m_6302_() {
        return this.stringUUID;
    }

    public String getScoreboardName() {
        return this.m_6302_();
    }

    /** getTeam: the scoreboard team that lists this entity */
    @Nullable
    public PlayerTeam m_5647_() {
        return this.level.m_6188_().getPlayersTeam(this.m_6302_());
    }

    /** isAlliedTo(Entity) */
    public boolean m_7307_(Entity other) {
        return this.m_5722_(other.m_5647_());
    }

    /** isAlliedTo(Team) */
    public boolean m_5722_(@Nullable Team team) {
        return team != null && this.m_5647_() == team;
    }

    // ---- damage, sounds, drops ----

    /** hurt: plain entities only mark themselves */
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source)) {
            return false;
        }
        this.m_5834_();
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return this.m_6469_(source, amount);
    }

    /** markHurt */
    protected void m_5834_() {
        this.f_19864_ = true;
    }

    /** getSoundSource */
    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    /** playSound: through the level at the entity's position, unless silent */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!this.m_20067_()) {
            this.level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, this.m_5720_(), volume, pitch);
        }
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        this.m_5496_(sound, volume, pitch);
    }

    /** spawnAtLocation(item) */
    @Nullable
    public ItemEntity m_19998_(ItemLike item) {
        return this.m_20000_(item, 0);
    }

    /** spawnAtLocation(item, offsetY) */
    @Nullable
    public ItemEntity m_20000_(ItemLike item, int offsetY) {
        return this.m_5552_(new ItemStack(item), (float) offsetY);
    }

    /** spawnAtLocation(stack) */
    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        return this.m_5552_(stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        return this.m_19983_(stack);
    }

    /** spawnAtLocation(stack, offsetY): drops an item entity here on the server */
    @Nullable
    public ItemEntity m_5552_(ItemStack stack, float offsetY) {
        if (stack.m_41619_() || this.level.f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level, this.m_20185_(), this.m_20186_() + offsetY, this.m_20189_(), stack);
        item.m_32010_(10);
        // Unlike Forge, this stub always adds the item to the level; it does not put it in a
        // drop-capture list, so drops are not collected for a drops event.
        this.level.m_7967_(item);
        return item;
    }

    /** startSeenByPlayer */
    public void m_6452_(ServerPlayer player) {
    }

    /** stopSeenByPlayer */
    public void m_6457_(ServerPlayer player) {
    }

    /** handleEntityEvent */
    public void m_7822_(byte id) {
    }

    /** getPassengers: nothing rides in the stand-in */
    public List<Entity> m_20197_() {
        return List.of();
    }

    /** isPassenger */
    public boolean m_20159_() {
        return false;
    }

    /** getVehicle */
    @Nullable
    public Entity m_20202_() {
        return null;
    }

    /** stopRiding */
    public void m_8127_() {
    }

    /** ejectPassengers */
    public void m_20153_() {
    }

    // ---- commands ----

    /** sendSystemMessage: plain entities ignore messages */
    @Override
    public void m_213846_(Component message) {
    }

    /** acceptsSuccess */
    @Override
    public boolean m_6999_() {
        return false;
    }

    /** acceptsFailure */
    @Override
    public boolean m_7028_() {
        return false;
    }

    /** shouldInformAdmins */
    @Override
    public boolean m_6102_() {
        return false;
    }

    /** getPermissionLevel */
    protected int m_8088_() {
        return 0;
    }

    /** hasPermissions */
    public boolean m_20310_(int level) {
        return this.m_8088_() >= level;
    }

    /** createCommandSourceStack: commands run as this entity, at its position and rotation */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, this.m_20182_(), new Vec2(this.xRot, this.yRot),
                this.level instanceof ServerLevel serverLevel ? serverLevel : null, this.m_8088_(),
                this.m_7755_().getString(), this.m_5446_(), this.m_20194_(), this);
    }

    public CommandSourceStack createCommandSourceStack() {
        return this.m_20203_();
    }

    // ---- save and load ----

    /** getEncodeId: the type's registry id, null when the type may not be saved */
    @Nullable
    public final String m_20078_() {
        EntityType<?> t = this.m_6095_();
        net.minecraft.resources.ResourceLocation key = EntityType.m_20613_(t);
        return t.m_20584_() && key != null ? key.toString() : null;
    }

    /** save: with the "id" key; false when the entity is removed or unsaveable */
    public boolean m_20223_(CompoundTag tag) {
        // Refuses any removed entity in this stub, while Minecraft still saves one whose removal
        // reason says it should be saved, such as UNLOADED_TO_CHUNK.
        if (this.m_213877_()) {
            return false;
        }
        return this.m_20086_(tag);
    }

    /** saveAsPassenger */
    public boolean m_20086_(CompoundTag tag) {
        String id = this.m_20078_();
        if (id == null) {
            return false;
        }
        tag.m_128359_("id", id);
        this.m_20240_(tag);
        return true;
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.m_128500_(this.m_20185_()));
        pos.add(DoubleTag.m_128500_(this.m_20186_()));
        pos.add(DoubleTag.m_128500_(this.m_20189_()));
        tag.m_128365_("Pos", pos);
        Vec3 motion = this.m_20184_();
        ListTag motionTag = new ListTag();
        motionTag.add(DoubleTag.m_128500_(motion.f_82479_));
        motionTag.add(DoubleTag.m_128500_(motion.f_82480_));
        motionTag.add(DoubleTag.m_128500_(motion.f_82481_));
        tag.m_128365_("Motion", motionTag);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(this.yRot));
        rotation.add(FloatTag.m_128566_(this.xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", this.f_19789_);
        tag.m_128376_("Fire", (short) this.remainingFireTicks);
        tag.m_128376_("Air", (short) this.m_20146_());
        tag.m_128379_("OnGround", this.onGround);
        tag.m_128379_("Invulnerable", this.invulnerable);
        tag.m_128362_("UUID", this.m_20148_());
        if (this.customName != null) {
            // Minecraft stores the name as component JSON; this stub stores only its plain text,
            // and load reads it back as literal text, so formatting is lost.
            tag.m_128359_("CustomName", this.customName.getString());
        }
        if (this.customNameVisible) {
            tag.m_128379_("CustomNameVisible", true);
        }
        if (this.silent) {
            tag.m_128379_("Silent", true);
        }
        if (this.noGravity) {
            tag.m_128379_("NoGravity", true);
        }
        if (this.glowingTag) {
            tag.m_128379_("Glowing", true);
        }
        if (!this.tags.isEmpty()) {
            ListTag tagList = new ListTag();
            for (String t : this.tags) {
                tagList.add(StringTag.m_129297_(t));
            }
            tag.m_128365_("Tags", tagList);
        }
        if (this.persistentData != null) {
            tag.m_128365_("ForgeData", this.persistentData.m_6426_());
        }
        this.m_7380_(tag);
        return tag;
    }

    /** load: reads what saveWithoutId writes; missing keys keep their current value */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128425_("Pos", 9)) {
            ListTag pos = tag.m_128437_("Pos", 6);
            // Minecraft throws when a loaded position or rotation is not finite; this stub takes
            // the values as they are.
            if (pos.size() == 3) {
                double x = pos.m_128772_(0);
                double y = pos.m_128772_(1);
                double z = pos.m_128772_(2);
                this.m_20343_(x, y, z);
                this.f_19854_ = x;
                this.f_19855_ = y;
                this.f_19856_ = z;
                this.f_19790_ = x;
                this.f_19791_ = y;
                this.f_19792_ = z;
            }
        }
        if (tag.m_128425_("Motion", 9)) {
            ListTag motion = tag.m_128437_("Motion", 6);
            if (motion.size() == 3) {
                // Minecraft sets any loaded motion component above 10 in size to zero; this stub
                // keeps it.
                this.m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
            }
        }
        if (tag.m_128425_("Rotation", 9)) {
            ListTag rotation = tag.m_128437_("Rotation", 5);
            if (rotation.size() == 2) {
                this.m_146922_(rotation.m_128775_(0));
                this.m_146926_(rotation.m_128775_(1));
                this.f_19859_ = this.yRot;
                this.f_19860_ = this.xRot;
                this.m_5616_(this.yRot);
                this.m_5618_(this.yRot);
            }
        }
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.remainingFireTicks = tag.m_128448_("Fire");
        if (tag.m_128441_("Air")) {
            this.m_20301_(tag.m_128448_("Air"));
        }
        this.onGround = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) {
            this.m_20084_(tag.m_128342_("UUID"));
        }
        if (tag.m_128425_("CustomName", 8)) {
            this.customName = Component.m_237113_(tag.m_128461_("CustomName"));
        }
        this.customNameVisible = tag.m_128471_("CustomNameVisible");
        this.silent = tag.m_128471_("Silent");
        this.noGravity = tag.m_128471_("NoGravity");
        this.glowingTag = tag.m_128471_("Glowing");
        if (tag.m_128425_("Tags", 9)) {
            this.tags.clear();
            ListTag tagList = tag.m_128437_("Tags", 8);
            for (int i = 0; i < Math.min(tagList.size(), 1024); i++) {
                this.tags.add(tagList.m_128778_(i));
            }
        }
        if (tag.m_128425_("ForgeData", 10)) {
            this.persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        this.m_7378_(tag);
        this.m_20011_(this.m_142242_());
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "['" + this.m_7755_().getString() + "'/" + this.id
                + ", x=" + String.format("%.2f", this.m_20185_()) + ", y=" + String.format("%.2f", this.m_20186_())
                + ", z=" + String.format("%.2f", this.m_20189_()) + "]";
    }

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        /** shouldDestroy */
        public boolean m_146965_() {
            return this.destroy;
        }

        public boolean shouldDestroy() {
            return this.m_146965_();
        }

        /** shouldSave */
        public boolean m_146966_() {
            return this.save;
        }
    }
}
