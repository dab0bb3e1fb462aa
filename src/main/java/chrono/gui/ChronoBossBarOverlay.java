/*
 * Draws custom boss health bars for every Maltruant and every non-dormant Time Beast found near
 * the local player, stacked centred at the top of the screen. The overlay lambda queries both
 * entity types and picks a starting height below any vanilla boss bars. It then calls drawBossBar
 * once per boss, moving each bar down by a fixed step. getVanillaBossBarRows supplies the vanilla
 * row count by reading the boss overlay's Map field through reflection, and falls back to 0 if
 * that fails.
 */
package chrono.gui;

import chrono.entity.MaltruantEntity;
import chrono.entity.TimeBeastEntity;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

@OnlyIn(Dist.CLIENT)
public class ChronoBossBarOverlay {
    /**
     * Each boss type has a background texture drawn at full width and a fill texture drawn over
     * it, cropped to the boss's health fraction.
     */
    private static final ResourceLocation M_BG = ResourceLocation.fromNamespaceAndPath("chrono", "textures/gui/bossbar/maltruant_bossbar_bg.png");
    private static final ResourceLocation M_BAR = ResourceLocation.fromNamespaceAndPath("chrono", "textures/gui/bossbar/maltruant_bossbar.png");
    private static final ResourceLocation T_BG = ResourceLocation.fromNamespaceAndPath("chrono", "textures/gui/bossbar/timebeast_bossbar_bg.png");
    private static final ResourceLocation T_BAR = ResourceLocation.fromNamespaceAndPath("chrono", "textures/gui/bossbar/timebeast_bossbar.png");
    /**
     * Both textures are assumed to be exactly BAR_WIDTH by BAR_HEIGHT, since drawBossBar passes
     * these as the texture size.
     */
    private static final int BAR_WIDTH = 184;
    private static final int BAR_HEIGHT = 42;
    private static final int BAR_SPACING = 2;

    /**
     * Runs every frame, so the entity queries and the reflection lookup repeat on each render.
     */
    public static final IGuiOverlay render = (gui, guiGraphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level and a player there is nothing to search around, so nothing is drawn.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        ClientLevel level = Objects.requireNonNull(mc.f_91073_);
        LocalPlayer player = Objects.requireNonNull(mc.f_91074_);

        // The search area is built from the player's box with 64.0, so bosses outside it get no
        // bar even if they are alive.
        List<MaltruantEntity> maltruants = level.m_6443_(MaltruantEntity.class, player.m_20191_().m_82400_(64.0), MaltruantEntity::canRenderBossBar);
        // A dormant Time Beast is skipped even when canRenderBossBar allows it, so it takes no
        // space in the stack.
        List<TimeBeastEntity> timeBeasts = level.m_6443_(TimeBeastEntity.class, player.m_20191_().m_82400_(64.0), (boss) -> boss.canRenderBossBar() && !boss.isDormant());

        if (maltruants.isEmpty() && timeBeasts.isEmpty()) return;

        // Left edge of a horizontally centred bar, e.g. a 480-wide screen gives (480 - 184) / 2 =
        // 148.
        int centerX = (width - BAR_WIDTH) / 2;
        // With 1 vanilla row the custom bars start at 12 + (19 + 2) = 33; with 2 rows at 12 + (38
        // + 2) = 52; with none at 2.
        int vanillaRows = getVanillaBossBarRows();
        // Start below any vanilla boss bars currently shown
        int currentY = (vanillaRows == 0) ? 2 : (10 + 2) + (vanillaRows * (9 + 10) + 2);

        // All Maltruant bars come first and the Time Beast bars follow below them; each bar moves
        // currentY down 42 + 2 = 44 pixels.
        for (MaltruantEntity boss : maltruants) {
            drawBossBar(guiGraphics, centerX, currentY, boss.m_21223_(), boss.m_21233_(), M_BG, M_BAR);
            currentY += BAR_HEIGHT + BAR_SPACING;
        }
        for (TimeBeastEntity boss : timeBeasts) {
            drawBossBar(guiGraphics, centerX, currentY, boss.m_21223_(), boss.m_21233_(), T_BG, T_BAR);
            currentY += BAR_HEIGHT + BAR_SPACING;
        }
    };

    private static void drawBossBar(GuiGraphics guiGraphics, int x, int y, float health, float maxHealth, ResourceLocation bg, ResourceLocation bar) {
        // The health fraction is clamped to 0..1, so overhealing cannot draw past the frame and
        // negative health draws nothing, e.g. 50 of 200 gives 0.25.
        float progress = Mth.m_14036_(health / maxHealth, 0.0F, 1.0F);
        // The cast truncates, so 0.25 gives 46 pixels and any fraction under 1/184 gives an empty
        // bar.
        int filledWidth = (int) (BAR_WIDTH * progress);

        // The background goes first so the fill is layered on top of it.
        guiGraphics.m_280163_(bg, x, y, 0.0F, 0.0F, BAR_WIDTH, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);

        // Keeping the texture size at BAR_WIDTH while drawing only filledWidth columns crops the
        // fill image from the left instead of squeezing it.
        guiGraphics.m_280163_(bar, x, y, 0.0F, 0.0F, filledWidth, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
    }

    // Counts vanilla boss bars by reading the first Map field of the boss overlay via reflection
    private static int getVanillaBossBarRows() {
        Minecraft mc = Minecraft.m_91087_();
        try {
            Object bossOverlay = mc.f_91065_.m_93090_();
            for (java.lang.reflect.Field field : bossOverlay.getClass().getDeclaredFields()) {
                // Only the first Map-typed field declared on the overlay's class is used, and its
                // size is taken as the number of rows.
                if (field.getType().equals(java.util.Map.class)) {
                    field.setAccessible(true);
                    java.util.Map<?, ?> map = (java.util.Map<?, ?>) field.get(bossOverlay);
                    return map.size();
                }
            }
        } catch (Exception e) {
            // Any reflection failure, such as an inaccessible field or a null overlay, counts as
            // no vanilla bars, so the custom bars start at the top.
            return 0;
        }
        return 0;
    }
}
