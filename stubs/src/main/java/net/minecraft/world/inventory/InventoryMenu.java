// Part of the stand-in host: a plain replacement for Minecraft's player inventory menu, written from the mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The menu of a player's own inventory. */
public class InventoryMenu extends AbstractContainerMenu {
    private final Inventory inventory;

    /**
     * Holds no slots, unlike Minecraft's menu.
     */
    public InventoryMenu(Inventory inventory) {
        this.inventory = inventory;
    }

    /** the inventory this menu shows */
    public Inventory inventory() {
        return this.inventory;
    }
}
