// Part of the stand-in host: a plain replacement for Minecraft's Projectile, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/**
 * Something shot or thrown, with an owner. Subclasses fly with {@link #flyAndHit(double, double)}:
 * the first entity or solid block on this tick's path is hit, after Forge's ProjectileImpactEvent.
 */
public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** setOwner */
    public void m_5602_(@Nullable Entity owner) {
        if (owner != null) {
            this.ownerUUID = owner.m_20148_();
            this.cachedOwner = owner;
        } else {
            this.ownerUUID = null;
            this.cachedOwner = null;
        }
    }

    /** getOwner: the cached owner, or the entity with the saved UUID in this server level */
    @Nullable
    public Entity m_19749_() {
        if (this.cachedOwner != null && !this.cachedOwner.m_213877_()) {
            return this.cachedOwner;
        }
        if (this.ownerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            this.cachedOwner = serverLevel.m_8791_(this.ownerUUID);
            return this.cachedOwner;
        }
        return null;
    }

    /** shoot: sets motion along the direction at the given speed, spread by inaccuracy, and turns to face it */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        double spread = 0.0172275D * inaccuracy;
        dir = new Vec3(dir.f_82479_ + this.f_19796_.m_188583_() * spread,
                dir.f_82480_ + this.f_19796_.m_188583_() * spread,
                dir.f_82481_ + this.f_19796_.m_188583_() * spread).m_82490_(velocity);
        this.m_20256_(dir);
        double horizontal = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        this.m_146922_((float) Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_)));
        this.m_146926_((float) Math.toDegrees(Math.atan2(dir.f_82480_, horizontal)));
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    /** shootFromRotation: in the direction the shooter looks, adding the shooter's motion */
    public void m_37251_(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double x = -Math.sin(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        double y = -Math.sin(Math.toRadians(xRot + zOffset));
        double z = Math.cos(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        this.m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.m_20184_();
        this.m_20256_(this.m_20184_().m_82520_(shooterMotion.f_82479_, shooter.m_20096_() ? 0.0D : shooterMotion.f_82480_, shooterMotion.f_82481_));
    }

    /** canHitEntity: not spectators, not removed, and not the owner right after the shot */
    protected boolean m_5603_(Entity target) {
        if (target.m_5833_() || !target.m_6084_() || !target.m_6087_()) {
            return false;
        }
        Entity owner = this.m_19749_();
        // Only the owner itself is spared here, unlike Minecraft, which also spares anything
        // riding in the same vehicle as the owner.
        return owner == null || this.leftOwner || owner != target;
    }

    /** onHit: passes the hit on by kind */
    protected void m_6532_(HitResult hit) {
        if (hit.m_6662_() == HitResult.Type.ENTITY) {
            this.m_5790_((EntityHitResult) hit);
        } else if (hit.m_6662_() == HitResult.Type.BLOCK) {
            this.m_8060_((BlockHitResult) hit);
        }
    }

    /** onHitEntity */
    protected void m_5790_(EntityHitResult hit) {
    }

    /** onHitBlock */
    protected void m_8060_(BlockHitResult hit) {
    }

    @Override
    public void m_8119_() {
        if (!this.leftOwner) {
            Entity owner = this.m_19749_();
            this.leftOwner = owner == null || !owner.m_20191_().m_82381_(this.m_20191_().m_82400_(1.0D));
        }
        super.m_8119_();
    }

    /**
     * Moves one tick along the motion: finds the first entity or solid block on the way, lets
     * ProjectileImpactEvent decide, applies the hit, then gravity and drag.
     */
    protected void flyAndHit(double gravity, double drag) {
        Vec3 from = this.m_20182_();
        Vec3 motion = this.m_20184_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = this.firstBlockHit(from, to);
        Vec3 end = hit != null ? hit.m_82450_() : to;
        EntityHitResult entityHit = this.firstEntityHit(from, end);
        if (entityHit != null) {
            hit = entityHit;
        }
        boolean stop = false;
        if (hit != null && !this.m_9236_().f_46443_) {
            ProjectileImpactEvent event = new ProjectileImpactEvent(this, hit);
            MinecraftForge.EVENT_BUS.post(event);
            ProjectileImpactEvent.ImpactResult result = event.getImpactResult();
            if (result == ProjectileImpactEvent.ImpactResult.SKIP_ENTITY && hit.m_6662_() == HitResult.Type.ENTITY) {
                hit = null;
            } else if (result == ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT
                    || result == ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE) {
                stop = true;
                hit = null;
            }
        }
        if (stop) {
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        if (hit != null) {
            this.m_6532_(hit);
            if (this.m_213877_()) {
                return;
            }
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                Vec3 at = hit.m_82450_();
                this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
                return;
            }
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        Vec3 next = this.m_20184_().m_82490_(drag);
        if (!this.m_20068_()) {
            next = next.m_82520_(0.0D, -gravity, 0.0D);
        }
        this.m_20256_(next);
    }

    /** the first solid block on the segment, checked in small steps */
    @Nullable
    private BlockHitResult firstBlockHit(Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double length = Math.sqrt(delta.m_82556_());
        if (length < 1.0E-7D) {
            return null;
        }
        // The path is sampled every 0.1 blocks against whole block cells, unlike Minecraft, which
        // clips the segment against each block's shape, so a corner crossed between two samples is
        // missed; a 0.25-long move gives ceil(2.5) = 3 samples, at one third, two thirds and the
        // end.
        int steps = (int) Math.ceil(length / 0.1D);
        BlockPos previous = BlockPos.m_274561_(from.f_82479_, from.f_82480_, from.f_82481_);
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 at = from.m_82549_(delta.m_82490_(t));
            BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
            if (!pos.equals(previous) && this.isSolidAt(pos)) {
                Direction face = faceBetween(previous, pos);
                Vec3 before = from.m_82549_(delta.m_82490_((double) (i - 1) / steps));
                // The hit point is the last sample before the block, not the point on its face as
                // in Minecraft.
                return new BlockHitResult(before, face, pos, false);
            }
            previous = pos;
        }
        return null;
    }

    private static Direction faceBetween(BlockPos from, BlockPos into) {
        int dx = from.m_123341_() - into.m_123341_();
        int dy = from.m_123342_() - into.m_123342_();
        int dz = from.m_123343_() - into.m_123343_();
        // A diagonal step into the block reports the vertical face first, then east or west, then
        // north or south, whereas Minecraft gives the face the segment actually crosses.
        if (dy > 0) {
            return Direction.UP;
        }
        if (dy < 0) {
            return Direction.DOWN;
        }
        if (dx > 0) {
            return Direction.EAST;
        }
        if (dx < 0) {
            return Direction.WEST;
        }
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** the nearest hittable entity whose box the segment passes through */
    @Nullable
    private EntityHitResult firstEntityHit(Vec3 from, Vec3 to) {
        AABB sweep = new AABB(Math.min(from.f_82479_, to.f_82479_), Math.min(from.f_82480_, to.f_82480_), Math.min(from.f_82481_, to.f_82481_),
                Math.max(from.f_82479_, to.f_82479_), Math.max(from.f_82480_, to.f_82480_), Math.max(from.f_82481_, to.f_82481_))
                .m_82400_(1.0D);
        Entity best = null;
        double bestT = Double.MAX_VALUE;
        Vec3 delta = to.m_82546_(from);
        for (Entity e : this.m_9236_().m_6249_(this, sweep, this::m_5603_)) {
            AABB box = e.m_20191_().m_82400_(0.3D);
            double t = segmentEntry(box, from, delta);
            if (t >= 0.0D && t < bestT) {
                bestT = t;
                best = e;
            }
        }
        return best == null ? null : new EntityHitResult(best, from.m_82549_(delta.m_82490_(bestT)));
    }

    /** where along the segment (0..1) it enters the box, or -1 */
    private static double segmentEntry(AABB box, Vec3 from, Vec3 delta) {
        double tMin = 0.0D;
        double tMax = 1.0D;
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {delta.f_82479_, delta.f_82480_, delta.f_82481_};
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(d[axis]) < 1.0E-9D) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return -1.0D;
                }
            } else {
                double t1 = (min[axis] - start[axis]) / d[axis];
                double t2 = (max[axis] - start[axis]) / d[axis];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) {
                    return -1.0D;
                }
            }
        }
        return tMin;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.m_128362_("Owner", this.ownerUUID);
        }
        if (this.leftOwner) {
            tag.m_128379_("LeftOwner", true);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            this.ownerUUID = tag.m_128342_("Owner");
            this.cachedOwner = null;
        }
        this.leftOwner = tag.m_128471_("LeftOwner");
    }
}
