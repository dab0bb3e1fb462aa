package chrono.world;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * Client-side copy of the fragment and altar positions the server syncs, and the target the Galvan
 * Compass has selected among them.
 */
public class KeyLocationManager {

    private static List<BlockPos> positions = new ArrayList<>();
    private static boolean[] triggered = new boolean[0];
    /**
     * 0-5 selects a slot; -1 means no target.
     */
    private static int currentIndex = -1;

    public static void update(List<BlockPos> newPositions, boolean[] newTriggered) {
        // Both are copied, so later changes to the caller's list or array do not reach this copy.
        positions = new ArrayList<>(newPositions);
        triggered = newTriggered.clone();
    }

    @Nullable
    public static BlockPos getPosition(int index) {
        // An index out of range and an empty slot both give null, so -1 returns null.
        return index >= 0 && index < positions.size() ? positions.get(index) : null;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The index is not checked against the slot count. getPosition returns null for one out of
     * range.
     */
    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }
}
