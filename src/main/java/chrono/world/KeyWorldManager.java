package chrono.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Where each Maltruant fragment block stands in each level, whoever placed it. Slots are numbered
 * as KeySavedData numbers them (0 Part I, 1 Part II, 2 Key, 3 Gear, 4 Hex); the generated quest
 * slots in KeySavedData are left to ServerEvents.
 */
public class KeyWorldManager {

    /**
     * Indices 0-4 are the fragments stored here. The altar is index 5, read from KeySavedData, so
     * the saved array never holds it.
     */
    private static final int FRAGMENT_SLOTS = 5;
    private static final int ALTAR_SLOT = 5;

    /**
     * The slot must be 0-4. ALTAR_SLOT or anything higher throws ArrayIndexOutOfBoundsException.
     * Registering a slot again replaces its earlier position.
     */
    public static void register(ServerLevel level, int slot, BlockPos pos) {
        Placed placed = placed(level);
        placed.slots[slot] = pos.m_7949_();
        placed.m_77762_();
    }

    /**
     * Clears every slot holding pos, so a position registered under two slots leaves both. A
     * position that was never registered changes nothing.
     */
    public static void unregister(ServerLevel level, BlockPos pos) {
        Placed placed = placed(level);
        for (int i = 0; i < placed.slots.length; i++) {
            if (pos.equals(placed.slots[i])) {
                placed.slots[i] = null;
                placed.m_77762_();
            }
        }
    }

    /**
     * Six entries in slot order, the altar origin from KeySavedData last; null where there is none,
     * so index i always means slot i on the client.
     */
    public static List<BlockPos> getSlotsAsList(ServerLevel level) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the add
        // below would throw UnsupportedOperationException.
        List<BlockPos> slots = new ArrayList<>(Arrays.asList(placed(level).slots));
        slots.add(KeySavedData.get(level).getSlot(ALTAR_SLOT));
        return slots;
    }

    private static Placed placed(ServerLevel level) {
        // This name keys the stored data. Renaming it leaves positions already saved unread.
        return level.m_8895_().m_164861_(Placed::load, Placed::new, "chrono_placed_fragments");
    }

    /**
     * Saved with the level: blocks loaded from disk get no onPlace, so positions held only in
     * memory would be gone after a restart and the compass would lose every fragment.
     */
    private static class Placed extends SavedData {
        private final BlockPos[] slots = new BlockPos[FRAGMENT_SLOTS];

        static Placed load(CompoundTag nbt) {
            Placed placed = new Placed();
            for (int i = 0; i < FRAGMENT_SLOTS; i++) {
                // A missing key leaves the slot null, and keys past FRAGMENT_SLOTS are ignored.
                if (nbt.m_128441_("pos_" + i)) {
                    placed.slots[i] = NbtUtils.m_129239_(nbt.m_128469_("pos_" + i));
                }
            }
            return placed;
        }

        @Override
        public CompoundTag m_7176_(@Nonnull CompoundTag nbt) {
            for (int i = 0; i < FRAGMENT_SLOTS; i++) {
                // Null slots write no key, which load reads back as null.
                if (slots[i] != null) {
                    nbt.m_128365_("pos_" + i, NbtUtils.m_129224_(slots[i]));
                }
            }
            return nbt;
        }
    }
}
