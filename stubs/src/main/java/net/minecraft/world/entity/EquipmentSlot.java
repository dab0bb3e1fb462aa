// Part of the stand-in host: a plain replacement for Minecraft's equipment slots, written from the mod's calls.
package net.minecraft.world.entity;

/** Hands and armour slots with their index inside their group. */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"),
    OFFHAND(Type.HAND, 1, "offhand"),
    FEET(Type.ARMOR, 0, "feet"),
    LEGS(Type.ARMOR, 1, "legs"),
    CHEST(Type.ARMOR, 2, "chest"),
    HEAD(Type.ARMOR, 3, "head");

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    /** getType */
    public Type m_20743_() {
        return this.type;
    }

    /** getIndex */
    public int m_20749_() {
        return this.index;
    }

    /** getName */
    public String m_20751_() {
        return this.name;
    }

    public enum Type {
        HAND,
        ARMOR
    }
}
