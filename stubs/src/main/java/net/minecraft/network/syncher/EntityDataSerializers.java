// Part of the stand-in host: a plain replacement for Minecraft's synced-data kinds, written from the mod's calls.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

/** The value kinds the mod's entities and the stand-in's item entity sync. */
public final class EntityDataSerializers {
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = new Named<>("int");
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = new Named<>("boolean");
    /** ITEM_STACK: a stack can change in place, so the copy is a copy of the stack */
    public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>() {
        @Override
        public ItemStack m_7020_(ItemStack value) {
            return value.m_41777_();
        }
    };

    private EntityDataSerializers() {
    }

    private record Named<T>(String name) implements EntityDataSerializer<T> {
    }
}
