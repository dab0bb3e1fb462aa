package chrono.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Where each Maltruant fragment block stands in each level, whoever placed it. Slots are numbered
 * as KeySavedData numbers them (0 Part I, 1 Part II, 2 Key, 3 Gear, 4 Hex); the generated quest
 * slots in KeySavedData are left to ServerEvents.
 */
public class KeyWorldManager {

    private static final int FRAGMENT_SLOTS = 5;
    private static final int ALTAR_SLOT = 5;

    private static final Map<ServerLevel, BlockPos[]> PLACED = new WeakHashMap<>();

    public static void register(ServerLevel level, int slot, BlockPos pos) {
        PLACED.computeIfAbsent(level, l -> new BlockPos[FRAGMENT_SLOTS])[slot] = pos.m_7949_();
    }

    public static void unregister(ServerLevel level, BlockPos pos) {
        BlockPos[] placed = PLACED.get(level);
        if (placed == null) {
            return;
        }
        for (int i = 0; i < placed.length; i++) {
            if (pos.equals(placed[i])) {
                placed[i] = null;
            }
        }
    }

    /**
     * Six entries in slot order, the altar origin from KeySavedData last; null where there is none,
     * so index i always means slot i on the client.
     */
    public static List<BlockPos> getSlotsAsList(ServerLevel level) {
        BlockPos[] placed = PLACED.getOrDefault(level, new BlockPos[FRAGMENT_SLOTS]);
        List<BlockPos> slots = new ArrayList<>(Arrays.asList(placed));
        slots.add(KeySavedData.get(level).getSlot(ALTAR_SLOT));
        return slots;
    }
}
