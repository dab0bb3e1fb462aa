/*
 * Holds the time bomb's state and behaviour. activate arms it with a placer to spare, a numeric
 * mode and a name filter. The static tick, called from TimeBomb's ticker, waits out a warm-up,
 * then widens a spherical shell each tick and removes the living entities inside it that the mode
 * selects. When the radius passes 256, the bomb stops, marks itself broken and resets, and only
 * repair clears the broken flag. Its fields are written to and read back from the block entity
 * tag, and that same tag reaches clients, where the GeckoLib controller chooses the working,
 * interaction or idle animation from it.
 */
package chrono.block;

import chrono.entity.EntityRegistry;
import chrono.particle.ParticleRegistry;
import chrono.sound.SoundsRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TimeBombEntity extends BlockEntity implements GeoBlockEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * isInteracting is set by TimeBomb before triggerInteraction and cleared by activate; it
     * selects the one-shot interaction animation. expansionSpeed rises by 0.25 on every expanding
     * tick and is reset to 0.15 only when a run finishes.
     */
    public boolean isInteracting = false;
    public float expansionSpeed = 0.15f;
    /**
     * prevRadius is the radius before the latest growth and serves as the inner edge of the shell
     * tested in tick.
     */
    public float prevRadius = 0.0f;

    public boolean isBroken = false;
    private int activationTicks = 0;
    /**
     * Expansion starts once activationTicks exceeds 20, which is the 21st active tick.
     */
    private static final int WARMUP_DELAY = 20;
    public boolean isActive = false;
    public float currentRadius = 0;

    /**
     * mode selects the targets. The values 1, 2, 3, 5 and 6 are handled in shouldRemove, and 4 and
     * 6 also hit players in tick. 0 and any other value remove nothing.
     */
    private int mode = 0;
    private String commandFilter = "";
    private UUID placerUUID = null;

    /**
     * Holds the UUIDs of entities the shell has already handled, so each one is checked only once
     * while the set is kept; it is cleared by activate and when a run ends.
     */
    private final Set<UUID> processedEntities = new HashSet<>();

    public TimeBombEntity(BlockPos pPos, BlockState pBlockState) {
        super(BlockRegistry.TIME_BOMB.get(), pPos, pBlockState);
    }

    /**
     * Resets the radius, the warm-up counter and the processed set so each run starts fresh. It
     * does not touch expansionSpeed, which is back at 0.15 on a new instance or after a completed
     * run.
     */
    public void activate(UUID placerUUID, int mode, String commandFilter) {
        this.isInteracting = false;
        this.isActive = true;
        this.mode = mode;
        this.commandFilter = commandFilter;
        this.placerUUID = placerUUID;
        this.currentRadius = 0;
        this.activationTicks = 0;
        this.processedEntities.clear();

        Level level = this.f_58857_;
        if (level != null && !level.f_46443_) {
            level.m_5594_(null, this.f_58858_, SoundsRegistry.BOMB_ACTIVATE.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
            level.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
        if (level != null) {
            level.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, TimeBombEntity entity) {
        if (!entity.isActive) {
            return;
        }

        entity.activationTicks++;

        // Worked example from speed 0.15: the tick-21 growth gives speed 0.4 and radius 0.4, then
        // 0.65 and 1.05, then 0.9 and 1.95. After n growth ticks the radius is 0.15n +
        // 0.125n(n+1).
        if (entity.activationTicks > WARMUP_DELAY) {
            entity.prevRadius = entity.currentRadius;
            entity.expansionSpeed += 0.25f;
            entity.currentRadius += entity.expansionSpeed;

            level.m_7260_(pos, state, state, 3);

            // By the formula above, 44 growths give 254.1 and 45 give 265.5, so a run ends on
            // active tick 65. At that point the bomb goes inactive and broken, and speed, radius
            // and the processed set are reset.
            if (entity.currentRadius > 256.0F) {
                if (level instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123759_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 20, 0.3, 0.3, 0.3, 0.05);
                    serverLevel.m_5594_(null, pos, SoundEvents.f_12018_, SoundSource.BLOCKS, 1.0f, 0.8f);
                }
                entity.isActive = false;
                entity.isBroken = true;
                entity.currentRadius = 0;
                entity.expansionSpeed = 0.15f;
                entity.processedEntities.clear();
                entity.m_6596_();
                level.m_7260_(pos, state, state, 3);
                return;
            }

            // The box only gathers candidates; the real test is each entity's distance from the
            // block centre, below.
            AABB outerBox = new AABB(pos).m_82400_(entity.currentRadius);
            List<LivingEntity> entitiesInBox = level.m_45976_(LivingEntity.class, outerBox);

            for (LivingEntity target : entitiesInBox) {
                double dist = target.m_20182_().m_82554_(pos.m_252807_());
                // Only entities in the current shell, with one block of slack on each side, pass.
                // Example: with prevRadius 1.05 and currentRadius 1.95, distances from 0.05 to
                // 2.95 pass.
                if (dist < entity.prevRadius - 1.0F || dist > entity.currentRadius + 1.0F) {
                    continue;
                }

                UUID targetUUID = target.m_20148_();

                // The placer is always spared, and an entity already in processedEntities is
                // skipped.
                if (targetUUID.equals(entity.placerUUID) || entity.processedEntities.contains(target.m_20148_())) {
                    continue;
                }

                // In modes 4 and 6, players get m_20049_("Remove") and the death effects instead
                // of damage. In the other modes, players go through shouldRemove like any other
                // entity.
                if (target instanceof Player player && (entity.mode == 4 || entity.mode == 6)) {
                    player.m_20049_("Remove");
                    entity.createDeathEffects(player);
                    entity.processedEntities.add(targetUUID);
                } else if (entity.shouldRemove(target)) {
                    entity.createDeathEffects(target);
                    target.m_6469_(level.m_269111_().m_269425_(), Float.MAX_VALUE);
                    target.m_146870_();
                }

                // The target is recorded whether or not it was removed, so an entity the filter
                // rejects is not checked again as the shell passes over it.
                entity.processedEntities.add(target.m_20148_());
            }
        }
    }

    /**
     * Does nothing unless the bomb is broken. Otherwise it returns the bomb to an idle,
     * zero-radius state so activate can start a new run.
     */
    public void repair() {
        if (!isBroken) return;
        this.isBroken = false;
        this.isActive = false;
        this.currentRadius = 0;
        this.prevRadius = 0;
        this.activationTicks = 0;
        Level level = this.f_58857_;
        if (level != null) {
            level.m_5594_(null, this.f_58858_, SoundsRegistry.CLOCKWORK_GEAR_INJECT.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            level.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
        this.m_6596_();
    }

    private void createDeathEffects(LivingEntity target) {
        // Effects are spawned only when the level is a ServerLevel; on any other level this
        // returns at once.
        if (!(f_58857_ instanceof ServerLevel serverLevel)) return;
        BlockPos p = target.m_20183_();
        serverLevel.m_8767_(ParticleRegistry.RED_LIGHTNING.get(), target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 50, 1.0, 1.0, 1.0, 0.05);
        serverLevel.m_5594_(null, p, SoundEvents.f_12616_, SoundSource.BLOCKS, 1.0f, 0.5f);
    }

    private boolean shouldRemove(LivingEntity target) {
        if (target == null || !target.m_6084_()) return false;
        // These three of the mod's own entity types are never removed in any mode.
        if (target.m_6095_() == EntityRegistry.MALTRUANT.get() || target.m_6095_() == EntityRegistry.TIME_BEAST.get() || target.m_6095_() == EntityRegistry.TIME_PORTAL.get())
            return false;
        if (target.m_20148_().equals(this.placerUUID)) return false;
        // Mode 1 takes water animals, ageable mobs, villagers, wandering traders and golems. Mode
        // 2 takes Enemy. Mode 6 takes every entity that passed the checks above.
        return switch (this.mode) {
            case 1 ->
                    target instanceof WaterAnimal || target instanceof AgeableMob || target instanceof Villager || target instanceof WanderingTrader || target instanceof AbstractGolem;
            case 2 -> target instanceof Enemy;
            // Mode 3 takes NeutralMob or IronGolem, but never a Monster, even one that is also
            // neutral.
            case 3 -> (target instanceof NeutralMob || target instanceof IronGolem) && !(target instanceof Monster);
            case 5 -> {
                // Mode 5 does a case-insensitive substring match on the registry key. For example,
                // the filter "ZOMB" matches "minecraft:zombie"; an empty or null filter matches
                // nothing.
                if (this.commandFilter == null || this.commandFilter.isEmpty()) yield false;
                ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
                yield key != null && key.toString().toLowerCase().contains(this.commandFilter.toLowerCase());
            }
            case 6 -> true;
            default -> false;
        };
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Priority runs from active to interacting to idle: while isActive is set, the working
        // loop plays whatever isInteracting holds. The interaction animation plays once, not in a
        // loop.
        controllers.add(new AnimationController<>(this, "main_controller", 0, event -> {
            if (isActive) {
                return event.setAndContinue(RawAnimation.begin().thenLoop("animation.chronosapien_time_bomb.working"));
            }
            if (isInteracting) {
                return event.setAndContinue(RawAnimation.begin().thenPlay("animation.chronosapien_time_bomb.interaction"));
            } else {
                return event.setAndContinue(RawAnimation.begin().thenLoop("animation.chronosapien_time_bomb.idle"));
            }
        }));
    }

    public float getRange() {
        return currentRadius;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Plays the interaction sound, sends a block update and calls m_6596_, but only where f_46443_
     * is false; triggerAnim is called on either side.
     */
    public void triggerInteraction() {
        this.triggerAnim("main_controller", "interaction_trigger");

        Level level = this.f_58857_;
        if (level != null && !level.f_46443_) {
            level.m_5594_(null, this.f_58858_, SoundsRegistry.BOMB_INTERACTION.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
            level.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
            this.m_6596_();
        }
    }

    /**
     * Both incoming paths apply the received tag through m_142466_, so the receiving copy mirrors
     * the fields that m_183515_ wrote.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag) {
        this.m_142466_(tag);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) {
            this.m_142466_(tag);
        }
    }

    /**
     * The box grows with currentRadius plus the same one-block margin that tick uses for the
     * shell's outer edge.
     */
    @Override
    public AABB getRenderBoundingBox() {
        return new AABB(this.f_58858_).m_82400_(currentRadius + 1.0F);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }


    /**
     * expansionSpeed, prevRadius and processedEntities are not written; placerUUID is written only
     * when it is set.
     */
    @Override
    protected void m_183515_(@Nonnull CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("isBroken", isBroken);
        tag.m_128379_("isActive", isActive);
        tag.m_128350_("currentRadius", currentRadius);
        tag.m_128405_("activationTicks", activationTicks);
        tag.m_128405_("mode", mode);
        if (placerUUID != null) {
            tag.m_128362_("placerUUID", placerUUID);
        }
        tag.m_128359_("commandFilter", commandFilter);
        tag.m_128379_("isInteracting", isInteracting);
    }


    @Override
    public void m_142466_(@Nonnull CompoundTag tag) {
        super.m_142466_(tag);
        this.isBroken = tag.m_128471_("isBroken");
        this.isInteracting = tag.m_128471_("isInteracting");
        this.isActive = tag.m_128471_("isActive");
        this.currentRadius = tag.m_128457_("currentRadius");
        this.activationTicks = tag.m_128451_("activationTicks");
        this.mode = tag.m_128451_("mode");
        // placerUUID is overwritten only when the tag has it, so a tag without the key keeps the
        // previous value.
        if (tag.m_128403_("placerUUID")) {
            this.placerUUID = tag.m_128342_("placerUUID");
        }
        this.commandFilter = tag.m_128461_("commandFilter");
    }
}
