/*
 * Persists per-world state under the name chrono_world_data: six generation flags, up to six block
 * positions, five triggered flags and one timestamp. get fetches or creates the instance through
 * the level's storage, load rebuilds it from a tag, and m_7176_ writes the same keys back.
 */
package chrono.world;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class KeySavedData extends SavedData {
    public boolean partiGen = false;
    public boolean partiiGen = false;
    public boolean keyGen = false;
    public boolean gearGen = false;
    public boolean hexGen = false;
    public boolean altarGen = false;

    /**
     * Indices 0 to 5. Unset entries stay null and are skipped on save.
     */
    private final BlockPos[] slots = new BlockPos[6];
    /**
     * Only indices 0 to 4; the loops below hardcode 5 to match this length.
     */
    private final boolean[] triggeredSlots = new boolean[5];
    private long lastTriggerTime = 0;

    public static KeySavedData load(CompoundTag nbt) {
        KeySavedData data = new KeySavedData();
        data.partiGen = nbt.m_128471_("partiGen");
        data.partiiGen = nbt.m_128471_("partiiGen");
        data.keyGen = nbt.m_128471_("keyGen");
        data.gearGen = nbt.m_128471_("gearGen");
        data.hexGen = nbt.m_128471_("hexGen");
        data.altarGen = nbt.m_128471_("altarGen");

        for (int i = 0; i < data.slots.length; i++) {
            // The key check keeps slots that were null at save time null, since no pos_ key is
            // written for them.
            if (nbt.m_128441_("pos_" + i)) {
                data.slots[i] = NbtUtils.m_129239_(nbt.m_128469_("pos_" + i));
            }
        }

        for (int i = 0; i < 5; i++) {
            data.triggeredSlots[i] = nbt.m_128471_("triggered_" + i);
        }

        data.lastTriggerTime = nbt.m_128454_("lastTriggerTime");

        return data;
    }

    /**
     * Writes the six flags, each non-null slot as pos_i, all five triggered_i flags and
     * lastTriggerTime into the given tag, then returns that tag.
     */
    @Override
    public CompoundTag m_7176_(@Nonnull CompoundTag nbt) {
        nbt.m_128379_("partiGen", partiGen);
        nbt.m_128379_("partiiGen", partiiGen);
        nbt.m_128379_("keyGen", keyGen);
        nbt.m_128379_("gearGen", gearGen);
        nbt.m_128379_("hexGen", hexGen);
        nbt.m_128379_("altarGen", altarGen);

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                nbt.m_128365_("pos_" + i, NbtUtils.m_129224_(slots[i]));
            }
        }

        for (int i = 0; i < 5; i++) {
            nbt.m_128379_("triggered_" + i, triggeredSlots[i]);
        }

        nbt.m_128356_("lastTriggerTime", lastTriggerTime);

        return nbt;
    }

    public long getLastTriggerTime() {
        return lastTriggerTime;
    }

    /**
     * Each setter calls m_77762_ after changing state; writing the public Gen flags directly does
     * not.
     */
    public void setLastTriggerTime(long time) {
        this.lastTriggerTime = time;
        m_77762_();
    }

    // === Slot Trigger Tracking ===

    public boolean isSlotTriggered(int i) {
        // Out-of-range indices read as not triggered instead of throwing.
        return i >= 0 && i < 5 && triggeredSlots[i];
    }

    public void setSlotTriggered(int i, boolean state) {
        // Out-of-range indices are ignored, and m_77762_ runs only for in-range ones.
        if (i >= 0 && i < 5) {
            triggeredSlots[i] = state;
            m_77762_();
        }
    }

    // === Slot Position Tracking ===

    public BlockPos getSlot(int i) {
        // No bounds check here, so i must be 0 to 5.
        return slots[i];
    }

    public void setSlot(int i, BlockPos pos) {
        slots[i] = pos;
        m_77762_();
    }

    public static KeySavedData get(ServerLevel level) {
        // KeySavedData::load serves stored data and KeySavedData::new covers the first access,
        // both under chrono_world_data.
        return level.m_8895_().m_164861_(KeySavedData::load, KeySavedData::new, "chrono_world_data");
    }

}
