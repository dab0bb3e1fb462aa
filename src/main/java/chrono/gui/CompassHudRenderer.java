/*
 * Draws a 24-pixel icon above the hotbar area while the local player holds a Galvan Compass in
 * either hand and m_6047_ reports true. onRenderGui runs after the GUI renders and checks those
 * conditions. It then asks getResourceLocation for the icon that matches KeyLocationManager's
 * current index and draws it centred with blending on. Indexes 0 to 5 each have their own icon;
 * any other value shows the compass texture.
 */
package chrono.gui;

import chrono.item.GalvanCompassItem;
import chrono.world.KeyLocationManager;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CompassHudRenderer {

    /**
     * The order of these icons follows the index values handled in getResourceLocation, from 0 for
     * part one to 5 for the altar.
     */
    private static final ResourceLocation ICON_PART_I = ResourceLocation.fromNamespaceAndPath("chrono", "textures/item/maltruant_part1.png");
    private static final ResourceLocation ICON_PART_II = ResourceLocation.fromNamespaceAndPath("chrono", "textures/item/maltruant_part2.png");
    private static final ResourceLocation ICON_KEY = ResourceLocation.fromNamespaceAndPath("chrono", "textures/item/maltruant_key.png");
    private static final ResourceLocation ICON_GEAR = ResourceLocation.fromNamespaceAndPath("chrono", "textures/item/maltruant_gear.png");
    private static final ResourceLocation ICON_HEX = ResourceLocation.fromNamespaceAndPath("chrono", "textures/item/maltruant_hex.png");
    private static final ResourceLocation ICON_ALTAR = ResourceLocation.fromNamespaceAndPath("chrono", "textures/item/maltruant_spawn_egg.png");
    /**
     * Fallback icon for any index outside 0 to 5.
     */
    private static final ResourceLocation NONE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/item/galvan_compass.png");

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // The event can fire before a player exists, for example on the title screen, so nothing
        // is drawn then.
        if (mc.f_91074_ == null) {
            return;
        }
        LocalPlayer player = mc.f_91074_;
        // The main hand is checked first and then the offhand; either one is enough.
        boolean isHoldingCompass = player.m_21205_().m_41720_() instanceof GalvanCompassItem || player.m_21206_().m_41720_() instanceof GalvanCompassItem;
        // Both conditions must hold, so holding the compass alone is not enough to show the icon.
        if (!isHoldingCompass || !player.m_6047_()) {
            return;
        }

        ResourceLocation currentTexture = getResourceLocation();

        GuiGraphics guiGraphics = event.getGuiGraphics();
        // The icon position is taken from the window's reported width and height.
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();

        // Blending is enabled so transparent pixels in the icon textures let the screen behind
        // show through.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The shader colour is reset to opaque white so a tint left by an earlier draw does not
        // colour the icon.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        int iconSize = 24;
        int x = (width - iconSize) / 2;
        // Centred horizontally and placed 100 pixels above the bottom edge, e.g. width 480 gives x
        // = 228.
        int y = height - 100;

        guiGraphics.m_280163_(currentTexture, x, y, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);

        // Colour and blend state are restored afterwards so later GUI drawing is not affected.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    private static ResourceLocation getResourceLocation() {
        int index = KeyLocationManager.getCurrentIndex();
        ResourceLocation currentTexture;
        // Negative indexes and indexes of 6 or more both fall to the default branch.
        switch (index) {
            case 0 -> currentTexture = ICON_PART_I;
            case 1 -> currentTexture = ICON_PART_II;
            case 2 -> currentTexture = ICON_KEY;
            case 3 -> currentTexture = ICON_GEAR;
            case 4 -> currentTexture = ICON_HEX;
            case 5 -> currentTexture = ICON_ALTAR;
            default -> currentTexture = NONE;
        }
        return currentTexture;
    }
}
