package chrono.entity.util;

import chrono.entity.EntityRegistry;
import chrono.entity.TimePortalEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Brings a mob in through a time portal: the portal opens and stays open, the mob steps out after
 * the same 30 ticks the guardian ambush waits, then the portal closes.
 */
@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TimePortalSummon {

    /**
     * 30 ticks is one and a half seconds at the normal tick rate.
     */
    private static final int ARRIVAL_DELAY_TICKS = 30;

    private record PendingArrival(ServerLevel level, BlockPos pos, EntityType<?> type, TimePortalEntity portal, long arrivalTick) {
    }

    private static final List<PendingArrival> PENDING = new ArrayList<>();

    public static void summon(ServerLevel level, BlockPos pos, EntityType<?> type) {
        TimePortalEntity portal = EntityRegistry.TIME_PORTAL.get().m_20615_(level);
        // If creation fails, nothing is scheduled and no mob comes.
        if (portal == null) {
            return;
        }
        // Centred on the block column at the block's bottom face, with yaw and pitch zero.
        portal.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        // Kept open until the mob has come through, however long the portal's own cycle is.
        portal.setPersistenceRequired();
        level.m_7967_(portal);
        // Summoned at tick 500, the mob steps out at the first end of tick at 530 or later.
        PENDING.add(new PendingArrival(level, pos, type, portal, level.m_46467_() + ARRIVAL_DELAY_TICKS));
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase and only server levels, so each entry is checked once per tick of its
        // level.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        Iterator<PendingArrival> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            PendingArrival arrival = iterator.next();
            // Each entry waits for its own level, and ticks of other levels leave it alone.
            if (arrival.level() != level || level.m_46467_() < arrival.arrivalTick()) {
                continue;
            }
            // Removed before spawning, so a failed spawn is never retried.
            iterator.remove();
            Entity entity = arrival.type().m_20615_(level);
            if (entity != null) {
                entity.m_7678_(arrival.pos().m_123341_() + 0.5, arrival.pos().m_123342_(), arrival.pos().m_123343_() + 0.5, 0, 0);
                if (entity instanceof Mob mob) {
                    // Spawn setup as a summon command would run it, so difficulty scaling applies.
                    mob.m_6518_(level, level.m_6436_(arrival.pos()), MobSpawnType.MOB_SUMMONED, null, null);
                }
                level.m_7967_(entity);
            }
            // The portal closes even when the mob could not be created.
            arrival.portal().beginDespawn();
        }
    }
}
