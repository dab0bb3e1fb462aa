/*
 * Looks up an item by namespace and path in the Forge item registry and returns a stack of it with
 * the given count, or ItemStack.f_41583_ when nothing usable is found.
 */
package chrono.entity.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class ModIntegrationUtils {

    @SuppressWarnings("deprecation")
    public static ItemStack getExternalStack(String modId, String path, int count) {
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath(modId, path);
        Item item = ForgeRegistries.ITEMS.getValue(loc);
        // A null lookup and the Items.f_41852_ entry both lead to the fallback stack.
        if (item != null && item != Items.f_41852_) {
            return new ItemStack(item, count);
        }
        return ItemStack.f_41583_;
    }
}
