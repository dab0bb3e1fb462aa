package chrono.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the mod's enchantments; ENCHANTMENTS must be registered on the mod bus or none of them
 * exist.
 */
public class EnchantmentsRegistry {

    /**
     * Entries get the chrono namespace, so this one's id is chrono:time_reborn.
     */
    public static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "chrono");

    /**
     * The server only looks for this enchantment on the chest slot, so that is the one slot it
     * counts on; which items may carry it is decided by the enchantment's own canEnchant.
     */
    public static final RegistryObject<TimeRebornEnchantment> TIME_REBORN = ENCHANTMENTS.register("time_reborn",
            () -> new TimeRebornEnchantment(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR_CHEST, new EquipmentSlot[]{EquipmentSlot.CHEST}));
}
