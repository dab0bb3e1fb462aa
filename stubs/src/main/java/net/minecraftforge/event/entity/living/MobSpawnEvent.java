// Part of the stand-in host: a plain replacement for Forge's MobSpawnEvent, written from the mod's calls.
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/** Base of the events about a mob being spawned at a position. */
public class MobSpawnEvent extends EntityEvent {
    private final ServerLevelAccessor level;
    private final double x;
    private final double y;
    private final double z;

    public MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z) {
        super(mob);
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Mob getEntity() {
        return (Mob) super.getEntity();
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Posted before a mob's finalizeSpawn runs. Cancelling skips finalizeSpawn;
     * {@link #setSpawnCancelled} also keeps the mob out of the level. Forge's last argument, the
     * BaseSpawner, is left out: nothing in the stand-in spawns from a spawner.
     */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final DifficultyInstance difficulty;
        private final MobSpawnType spawnType;
        @Nullable
        private SpawnGroupData spawnData;
        @Nullable
        private final CompoundTag spawnTag;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob entity, ServerLevelAccessor level, double x, double y, double z, DifficultyInstance difficulty,
                             MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag spawnTag) {
            super(entity, level, x, y, z);
            this.difficulty = difficulty;
            this.spawnType = spawnType;
            this.spawnData = spawnData;
            this.spawnTag = spawnTag;
        }

        public DifficultyInstance getDifficulty() {
            return difficulty;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        @Nullable
        public SpawnGroupData getSpawnData() {
            return spawnData;
        }

        public void setSpawnData(@Nullable SpawnGroupData data) {
            this.spawnData = data;
        }

        @Nullable
        public CompoundTag getSpawnTag() {
            return spawnTag;
        }

        /** When set, the mob is not added to the level at all. */
        public void setSpawnCancelled(boolean cancel) {
            this.spawnCancelled = cancel;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }
}
