// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.state.properties.BlockStateProperties, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The shared property instances that vanilla blocks use. */
public class BlockStateProperties {
    public static final DirectionProperty f_61374_ = DirectionProperty.m_61549_("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    public static final EnumProperty<BedPart> f_61391_ = EnumProperty.m_61587_("part", BedPart.class);
    public static final EnumProperty<ChestType> f_61394_ = EnumProperty.m_61587_("type", ChestType.class);
}
