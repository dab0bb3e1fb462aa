// Part of the stand-in host: a plain replacement for Forge's ForgeSpawnEggItem, written from the mod's calls.
package net.minecraftforge.common;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

/**
 * A spawn egg whose entity type is looked up when needed, so the egg can be made before the
 * entity type is registered.
 */
public class ForgeSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
        super(null, backgroundColor, highlightColor, props);
        // Unlike Forge, this stub does not add the egg to MOD_EGGS.
        this.typeSupplier = type;
    }

    /** getType: the type named in the stack's EntityTag if any, else the supplied type. */
    @Override
    public EntityType<?> m_43228_(@Nullable CompoundTag tag) {
        EntityType<?> type = super.m_43228_(tag);
        return type != null ? type : typeSupplier.get();
    }
}
