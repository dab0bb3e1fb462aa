/*
 * A 32 by 32 clickable button that draws a 16-pixel cell of the bomb icon sheet, scaled up to 48
 * by 48 pixels. The top cell is used normally and the bottom cell while hovered. Clicking plays
 * the mod's bomb interaction sound in place of the default button sound.
 */
package chrono.gui;

import chrono.sound.SoundsRegistry;

import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TimeBombButton extends Button {
    /**
     * The sheet is 16 wide and 32 tall: the normal cell is at v 0 and the hovered cell at v 16.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/gui/icons/bomb_icons.png");

    public TimeBombButton(int x, int y, int u, int v, Component message, Button.OnPress onPress, Tooltip tooltip) {
        super(x, y, 32, 32, message, onPress, f_252438_);
        // Each button gets its own tooltip, which TimeBombScreen uses to name the bomb mode.
        this.m_257544_(tooltip);
    }

    @Override
    protected void m_87963_(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // The button's alpha field tints the draw, so fading the widget also fades the icon.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, this.f_93625_);

        // Hovered state uses the lower half of the texture
        int currentV = this.m_198029_() ? 16 : 0;

        // A 16x16 cell from the 16x32 sheet is drawn at 48x48, three times its size, starting at
        // the widget's position.
        graphics.m_280411_(TEXTURE, this.m_252754_(), this.m_252907_(), 48, 48, 0.0F, (float) currentV, 16, 16, 16, 32);

        // Colour and blend are reset so later widgets are not drawn with this button's alpha.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    @Override
    public void m_7435_(@Nonnull SoundManager handler) {
        // Overriding this method replaces the default click sound with the mod's bomb sound,
        // passing 0.8f with it.
        handler.m_120367_(SimpleSoundInstance.m_119752_(SoundsRegistry.BOMB_INTERACTION.get(), 0.8f));
    }
}
