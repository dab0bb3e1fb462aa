// Part of the stand-in host: a plain replacement for Minecraft's player Inventory, written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 36 main slots (0-8 the hotbar), 4 armour slots (36-39) and the offhand (40), with
 * the selected hotbar slot.
 */
public class Inventory implements Container {
    private static final int MAIN = 36;
    /** items */
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(MAIN, ItemStack.f_41583_));
    /** armor */
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    /** offhand */
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    /** selected */
    public int f_35977_;
    /** player */
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getSelected */
    public ItemStack m_36056_() {
        return this.f_35977_ >= 0 && this.f_35977_ < 9 ? this.f_35974_.get(this.f_35977_) : ItemStack.f_41583_;
    }

    /** getSelectionSize */
    public static int m_36059_() {
        return 9;
    }

    private List<ItemStack> compartment(int slot, int[] index) {
        if (slot < MAIN) {
            index[0] = slot;
            return this.f_35974_;
        }
        if (slot < MAIN + 4) {
            index[0] = slot - MAIN;
            return this.f_35975_;
        }
        index[0] = slot - MAIN - 4;
        return this.f_35976_;
    }

    /** getContainerSize */
    public int m_6643_() {
        return MAIN + 4 + 1;
    }

    /** getItem */
    public ItemStack m_8020_(int slot) {
        if (slot < 0 || slot >= this.m_6643_()) {
            return ItemStack.f_41583_;
        }
        int[] index = new int[1];
        return this.compartment(slot, index).get(index[0]);
    }

    /** setItem */
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= this.m_6643_()) {
            return;
        }
        int[] index = new int[1];
        this.compartment(slot, index).set(index[0], stack);
        // The game's setItem does not count a change.
        this.m_6596_();
    }

    /** removeItem: takes up to count from the slot */
    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = this.m_8020_(slot);
        if (stack.m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.m_41620_(count);
        if (stack.m_41619_()) {
            this.m_6836_(slot, ItemStack.f_41583_);
        }
        this.m_6596_();
        return taken;
    }

    /** removeItemNoUpdate */
    public ItemStack m_8016_(int slot) {
        ItemStack stack = this.m_8020_(slot);
        this.m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    /** isEmpty */
    public boolean m_7983_() {
        for (int i = 0; i < this.m_6643_(); i++) {
            if (!this.m_8020_(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * tick: every stack gets its inventoryTick, the main slots with their index and whether they
     * are the selected hotbar slot, then armour and offhand by their index in their own list.
     */
    public void m_36068_() {
        for (List<ItemStack> compartment : List.of(this.f_35974_, this.f_35975_, this.f_35976_)) {
            for (int i = 0; i < compartment.size(); i++) {
                // Selected only for main slots; the game passes selected == i in every list.
                compartment.get(i).m_41666_(this.f_35978_.m_9236_(), this.f_35978_, i,
                        compartment == this.f_35974_ && this.f_35977_ == i);
            }
        }
    }

    /** setChanged */
    public void m_6596_() {
        this.timesChanged++;
    }

    /** getTimesChanged */
    public int m_36072_() {
        return this.timesChanged;
    }

    /** stillValid */
    public boolean m_6542_(Player player) {
        // Only checks the owner lives; the game also wants the asker within 8 blocks.
        return this.f_35978_.m_6084_();
    }

    /** clearContent */
    public void m_6211_() {
        Collections.fill(this.f_35974_, ItemStack.f_41583_);
        Collections.fill(this.f_35975_, ItemStack.f_41583_);
        Collections.fill(this.f_35976_, ItemStack.f_41583_);
    }

    /** getFreeSlot */
    public int m_36062_() {
        for (int i = 0; i < MAIN; i++) {
            if (this.f_35974_.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * add: merges into stacks of the same item first (selected slot, then in order), then free
     * slots; the stack given shrinks by what was taken. True when all of it went in.
     */
    public boolean m_36054_(ItemStack stack) {
        // True only when all fits; the game says true when any went in, also tries the offhand,
        // and in creative empties what fits nowhere.
        if (stack.m_41619_()) {
            return false;
        }
        List<Integer> order = new ArrayList<>();
        order.add(this.f_35977_);
        for (int i = 0; i < MAIN; i++) {
            if (i != this.f_35977_) {
                order.add(i);
            }
        }
        for (int i : order) {
            ItemStack there = this.f_35974_.get(i);
            if (!there.m_41619_() && ItemStack.m_150942_(there, stack) && there.m_41613_() < there.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), there.m_41741_() - there.m_41613_());
                there.m_41769_(moved);
                stack.m_41774_(moved);
                if (stack.m_41619_()) {
                    this.m_6596_();
                    return true;
                }
            }
        }
        while (!stack.m_41619_()) {
            int free = this.m_36062_();
            if (free < 0) {
                this.m_6596_();
                return false;
            }
            int moved = Math.min(stack.m_41613_(), stack.m_41741_());
            this.f_35974_.set(free, stack.m_255036_(moved));
            stack.m_41774_(moved);
        }
        this.m_6596_();
        return true;
    }

    public boolean add(ItemStack stack) {
        return this.m_36054_(stack);
    }

    /** contains */
    public boolean m_36063_(ItemStack stack) {
        for (int i = 0; i < this.m_6643_(); i++) {
            ItemStack there = this.m_8020_(i);
            if (!there.m_41619_() && ItemStack.m_150942_(there, stack)) {
                return true;
            }
        }
        return false;
    }
}
