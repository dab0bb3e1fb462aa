// Part of the stand-in host: a plain replacement for Forge's VanillaGuiOverlay, written from the mod's calls.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

/** The ids of the vanilla HUD layers, in drawing order; mod overlays are placed relative to them. */
public enum VanillaGuiOverlay {
    VIGNETTE,
    SPYGLASS,
    HELMET,
    FROSTBITE,
    PORTAL,
    HOTBAR,
    CROSSHAIR,
    BOSS_EVENT_PROGRESS,
    PLAYER_HEALTH,
    ARMOR_LEVEL,
    FOOD_LEVEL,
    AIR_LEVEL,
    MOUNT_HEALTH,
    JUMP_BAR,
    EXPERIENCE_BAR,
    ITEM_NAME,
    SLEEP_FADE,
    POTION_ICONS,
    DEBUG_TEXT,
    FPS_GRAPH,
    RECORD_OVERLAY,
    TITLE_TEXT,
    SUBTITLES,
    SCOREBOARD,
    CHAT_PANEL,
    PLAYER_LIST;

    /**
     * Only the id; Forge's constants also carry the vanilla drawing code.
     */
    private final ResourceLocation id;

    VanillaGuiOverlay() {
        this.id = ResourceLocation.fromNamespaceAndPath("minecraft", name().toLowerCase(Locale.ROOT));
    }

    public ResourceLocation id() {
        return id;
    }
}
