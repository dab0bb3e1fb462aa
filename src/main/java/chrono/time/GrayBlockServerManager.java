package chrono.time;

import chrono.block.BlockRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Server side of the grey dissolve: each scheduled block turns to ash once its delay has run out,
 * the same delay the client's grey fade was given.
 */
public class GrayBlockServerManager {

    /**
     * Per level, the game tick at which each block turns; a block scheduled twice keeps the later
     * schedule.
     */
    private static final Map<ServerLevel, Map<BlockPos, Long>> PENDING = new WeakHashMap<>();

    public static void scheduleRemove(ServerLevel level, BlockPos pos, int delayTicks) {
        // For example, scheduled at tick 1000 with a delay of 40, the block turns on the first
        // tick call at or after 1040. A delay of 0 or less turns it on the next call.
        PENDING.computeIfAbsent(level, l -> new HashMap<>()).put(pos.m_7949_(), level.m_46467_() + delayTicks);
    }

    /**
     * Called at the end of every level tick.
     */
    public static void tick(ServerLevel level) {
        // A level with nothing ever scheduled costs one lookup. Levels are held weakly, so a
        // dropped level does not stay in the map.
        Map<BlockPos, Long> pending = PENDING.get(level);
        if (pending == null) {
            return;
        }
        long now = level.m_46467_();
        Iterator<Map.Entry<BlockPos, Long>> iterator = pending.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Long> entry = iterator.next();
            if (now >= entry.getValue()) {
                // The entry is removed through the iterator before the block changes, so the map
                // is never modified behind the loop.
                iterator.remove();
                // Flag 3 updates neighbours and sends the change to clients.
                level.m_7731_(entry.getKey(), BlockRegistry.ASH_BLOCK.get().m_49966_(), 3);
            }
        }
    }

    public static void clearLevel(ServerLevel level) {
        // This drops every pending block of the level, so none of them turns to ash.
        PENDING.remove(level);
    }
}
