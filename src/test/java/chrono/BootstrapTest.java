/*
 * Checks that starting the shared game once leaves the mod's items, its enchantment, an entity,
 * the compass and its command all registered. Each is looked up by its chrono id in the Forge
 * registries or in the server's command tree.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.enchantment.EnchantmentsRegistry;
import chrono.entity.EntityRegistry;
import chrono.item.ItemRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Loading the mod fills every registry and starts the server with the mod's commands. */
class BootstrapTest {

    @Test
    void loadingFillsTheRegistriesAndRegistersCommands() {
        TestGame.host();
        // The id doubles as the failure message, so a missing registration is reported by name
        // rather than as a bare null.
        for (String item : new String[]{"maltruant_spawn_egg", "time_beast_spawn_egg", "exo_skull_spawn_egg",
                "subdora_spawn_egg", "kirara_hoshi_spawn_egg", "ash_block", "timeclock_gear", "time_reborn_device"}) {
            assertNotNull(ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("chrono", item)), item);
        }
        assertEquals(ResourceLocation.fromNamespaceAndPath("chrono", "time_reborn"),
                ForgeRegistries.ENCHANTMENTS.getKey(EnchantmentsRegistry.TIME_REBORN.get()));
        assertNotNull(EntityRegistry.MALTRUANT.get());
        assertNotNull(ItemRegistry.GALVAN_COMPASS.get());
        // A second host() call returns the game already started, so this reads the same server's
        // command tree and expects a chrono literal under its root.
        assertTrue(TestGame.host().server().m_129892_().m_82094_().getRoot().getChild("chrono") != null);
    }
}
