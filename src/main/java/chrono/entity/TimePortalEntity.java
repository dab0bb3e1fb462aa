/*
 * Server-driven portal entity that runs through spawn, idle and despawn phases, each timed by a
 * countdown kept in synced data next to the phase and a blue flag. Each call to m_8119_ lowers the
 * timer and, once it reaches zero, moves to the next phase; after the despawn phase it removes the
 * entity. A persistent flag halts this countdown until beginDespawn clears it. Spawn and despawn
 * animations are triggered by name on the single GeckoLib controller, each with a sound, while the
 * controller's predicate loops the idle animation whenever the synced phase is IDLE.
 */
package chrono.entity;

import chrono.sound.SoundsRegistry;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TimePortalEntity extends Entity implements GeoEntity {

    /**
     * Phase codes stored in STATE and saved as plain ints under "State", so renumbering them
     * changes how saved portals resume.
     */
    private static final int SPAWN = 0;
    private static final int IDLE = 1;
    private static final int DESPAWN = 2;

    // Controller for main animations
    private static final String CTRL_MAIN = "controller";

    // Animation names
    private static final String ANIM_SPAWN = "spawn";
    private static final String ANIM_IDLE = "idle";
    private static final String ANIM_DESPAWN = "despawn";

    // Synced data
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(TimePortalEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Calls left in the current phase; with 20 per phase, each phase lasts 21 calls, because the
     * call that finds zero is spent switching phase.
     */
    private static final EntityDataAccessor<Integer> TIMER = SynchedEntityData.m_135353_(TimePortalEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_BLUE = SynchedEntityData.m_135353_(TimePortalEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // Durations per phase in ticks (20 = 1s)
    private static final int SPAWN_TIME = 20;
    private static final int IDLE_TIME = 20;
    private static final int DESPAWN_TIME = 20;

    // If true, the phase timer is frozen and the portal never despawns on its own
    private boolean persistent = false;

    public TimePortalEntity(EntityType<?> type, Level world) {
        super(type, world);
        // The portal passes through blocks
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        // New portals start in SPAWN with a full spawn timer and the blue flag off.
        this.f_19804_.m_135372_(STATE, SPAWN);
        this.f_19804_.m_135372_(TIMER, SPAWN_TIME);
        this.f_19804_.m_135372_(IS_BLUE, Boolean.valueOf(false));
    }

    @Override
    protected void m_7378_(@Nonnull CompoundTag nbt) {
        // Phase and timer are restored as saved, so a reloaded portal resumes its countdown where
        // it stopped; the blue flag keeps its false default when the tag has no IsBlue key.
        this.f_19804_.m_135381_(STATE, nbt.m_128451_("State"));
        this.f_19804_.m_135381_(TIMER, nbt.m_128451_("Timer"));
        this.persistent = nbt.m_128471_("Persistent");
        if (nbt.m_128441_("IsBlue")) {
            this.f_19804_.m_135381_(IS_BLUE, nbt.m_128471_("IsBlue"));
        }
    }

    @Override
    protected void m_7380_(@Nonnull CompoundTag nbt) {
        nbt.m_128405_("State", this.f_19804_.m_135370_(STATE));
        nbt.m_128405_("Timer", this.f_19804_.m_135370_(TIMER));
        nbt.m_128379_("Persistent", this.persistent);
        nbt.m_128379_("IsBlue", this.f_19804_.m_135370_(IS_BLUE));
    }

    public boolean isBlue() {
        return this.f_19804_.m_135370_(IS_BLUE);
    }

    public void setBlue(boolean blue) {
        this.f_19804_.m_135381_(IS_BLUE, blue);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Phase logic runs only where f_46443_ is false; the other side just reads the synced
        // STATE and TIMER.
        if (this.m_9236_().f_46443_) return;

        // Never despawn when persistence is required
        if (persistent) return;

        // Trace from SPAWN with timer 20: calls 1 to 20 count it down to 0, call 21 enters IDLE,
        // call 42 enters DESPAWN, and call 63 reaches m_146870_.
        int state = this.f_19804_.m_135370_(STATE);
        int timer = this.f_19804_.m_135370_(TIMER);

        if (state == SPAWN) {
            if (timer <= 0) {
                this.f_19804_.m_135381_(STATE, IDLE);
                this.f_19804_.m_135381_(TIMER, IDLE_TIME);
            } else {
                this.f_19804_.m_135381_(TIMER, timer - 1);
            }
            return;
        }

        if (state == IDLE) {
            if (timer <= 0) {
                this.f_19804_.m_135381_(STATE, DESPAWN);
                this.f_19804_.m_135381_(TIMER, DESPAWN_TIME);
                // The despawn animation is triggered in the same step that switches the phase, so
                // it starts together with the DESPAWN countdown.
                this.triggerAnim(CTRL_MAIN, ANIM_DESPAWN);
                // Despawn sound (same as spawn sound, volume 0.5)
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundsRegistry.TIME_PORTAL.get(), SoundSource.HOSTILE, 0.5F, 0.8F);
            } else {
                this.f_19804_.m_135381_(TIMER, timer - 1);
            }
            return;
        }

        if (state == DESPAWN) {
            if (timer <= 0) {
                this.m_146870_();
            } else {
                this.f_19804_.m_135381_(TIMER, timer - 1);
            }
        }
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (!m_9236_().f_46443_) {
            this.triggerAnim(CTRL_MAIN, ANIM_SPAWN);
            // Play spawn sound when the portal appears
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundsRegistry.TIME_PORTAL.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transition length is 0; the predicate loops idle only while the synced phase is IDLE and
        // stops otherwise, so spawn and despawn play only through triggerAnim.
        AnimationController<TimePortalEntity> controller = new AnimationController<>(this, CTRL_MAIN, 0, state -> {
            // Loop idle when appropriate; do not auto-trigger spawn here
            if (this.f_19804_.m_135370_(STATE) == IDLE) {
                return state.setAndContinue(RawAnimation.begin().thenLoop(ANIM_IDLE));
            }
            return PlayState.STOP;
        });

        // Register triggerable animations
        controller.triggerableAnim(ANIM_SPAWN, RawAnimation.begin().thenPlay(ANIM_SPAWN));
        controller.triggerableAnim(ANIM_DESPAWN, RawAnimation.begin().thenPlay(ANIM_DESPAWN));

        controllers.add(controller);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public EntityDimensions m_6972_(@Nonnull Pose pose) {
        // Roughly 2 blocks wide, 3 blocks tall
        return EntityDimensions.m_20398_(2F, 3F);
    }

    /**
     * Freezes the countdown; within this class only beginDespawn or a saved Persistent value of
     * false clears it again.
     */
    public void setPersistenceRequired() {
        this.persistent = true;
    }

    public void beginDespawn() {
        // Nothing to do once the entity has been removed
        if (this.m_213877_()) return;
        // Clearing persistence first lets m_8119_ run the DESPAWN countdown down to removal.
        this.persistent = false;
        int state = this.f_19804_.m_135370_(STATE);
        if (state == DESPAWN) return; // already despawning; don't reset animation timing
        // Jumps straight to DESPAWN from any earlier phase, skipping whatever remains of spawn or
        // idle.
        this.f_19804_.m_135381_(STATE, DESPAWN);
        this.f_19804_.m_135381_(TIMER, DESPAWN_TIME);
        // STATE and TIMER change on either side, but the animation and sound fire only where
        // f_46443_ is false.
        if (!m_9236_().f_46443_) {
            this.triggerAnim(CTRL_MAIN, ANIM_DESPAWN);
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundsRegistry.TIME_PORTAL.get(), SoundSource.HOSTILE, 0.5F, 0.8F);
        }
    }
}
