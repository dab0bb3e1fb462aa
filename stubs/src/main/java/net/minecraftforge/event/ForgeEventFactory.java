// Part of the stand-in host: a plain replacement for Forge's ForgeEventFactory, written from the mod's calls.
package net.minecraftforge.event;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.ExplosionEvent;

/** The hooks the game calls at the points where Forge posts its events. */
public final class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /** From the start of Player#tick. */
    public static void onPlayerPreTick(Player player) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
    }

    /** From the end of Player#tick. */
    public static void onPlayerPostTick(Player player) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    /**
     * Instead of calling mob.finalizeSpawn directly: posts MobSpawnEvent.FinalizeSpawn and, unless
     * a listener cancelled it, runs finalizeSpawn with the (possibly changed) difficulty, data and
     * tag. Returns the event: when {@link MobSpawnEvent.FinalizeSpawn#isSpawnCancelled()} is set,
     * the caller must not add the mob to the level.
     */
    public static MobSpawnEvent.FinalizeSpawn onFinalizeSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
                                                              MobSpawnType spawnType, @Nullable SpawnGroupData spawnData,
                                                              @Nullable CompoundTag spawnTag) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                difficulty, spawnType, spawnData, spawnTag);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            SpawnGroupData data = mob.m_6518_(level, event.getDifficulty(), event.getSpawnType(), event.getSpawnData(), event.getSpawnTag());
            event.setSpawnData(data);
        }
        return event;
    }

    /** Before an explosion happens; true when a listener cancelled it. */
    public static boolean onExplosionStart(Level level, Explosion explosion) {
        return MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(level, explosion));
    }

    /** Once the explosion knows its blocks and entities; listeners may edit both lists. */
    public static void onExplosionDetonate(Level level, Explosion explosion, List<Entity> list, double diameter) {
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, list));
    }
}
