// Part of the stand-in host: a plain replacement for Minecraft's FrameType, written from the mod's calls.
package net.minecraft.advancements;

import net.minecraft.ChatFormatting;

/** The advancement frame shape, with its JSON name and chat colour. */
public enum FrameType {
    TASK("task", ChatFormatting.GREEN),
    CHALLENGE("challenge", ChatFormatting.DARK_PURPLE),
    GOAL("goal", ChatFormatting.GREEN);

    private final String name;
    private final ChatFormatting chatColor;

    /**
     * Minecraft's also has a texture offset, left out here.
     */
    FrameType(String name, ChatFormatting chatColor) {
        this.name = name;
        this.chatColor = chatColor;
    }

    public String m_15548_() {
        return name;
    }

    public ChatFormatting m_15552_() {
        return chatColor;
    }

    public static FrameType m_15549_(String name) {
        for (FrameType type : values()) {
            if (type.name.equals(name)) return type;
        }
        throw new IllegalArgumentException("Unknown frame type '" + name + "'");
    }
}
