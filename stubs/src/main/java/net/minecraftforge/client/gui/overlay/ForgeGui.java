// Part of the stand-in host: a plain replacement for Forge's ForgeGui, written from the mod's calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

/** Forge's HUD: the vanilla one, handed to each registered overlay as it draws. */
public class ForgeGui extends Gui {
    public ForgeGui(Minecraft mc) {
        super(mc);
    }

    public Minecraft getMinecraft() {
        return f_92986_;
    }
}
