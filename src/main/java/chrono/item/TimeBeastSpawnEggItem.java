/*
 * Adds one spawn egg item to the chrono item registry through a deferred register of its own. The
 * item is only created once register hands that register to the mod event bus.
 */
package chrono.item;

import chrono.entity.EntityRegistry;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the Time Beast spawn egg registration; unlike the Maltruant egg it spawns the mob directly.
 */
public class TimeBeastSpawnEggItem {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "chrono");

    /**
     * The supplier runs only when the item registry fires. EntityRegistry.TIME_BEAST is passed in
     * as a supplier, so the entity type is looked up only when the egg needs it.
     */
    public static final RegistryObject<Item> TIME_BEAST_SPAWN_EGG =
            ITEMS.register("time_beast_spawn_egg", () -> new ForgeSpawnEggItem(EntityRegistry.TIME_BEAST, -1, -1, new Item.Properties()));

    /**
     * Call this with the mod event bus before the registry events run. Without it the egg never
     * reaches the item registry.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
